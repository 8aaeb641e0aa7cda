package com.lanvifen.ekwplugins;

import lib.common.data.json.JsonConverter;

public class EkwJsUtils {

    /**
     * @return the parsed object, or null for null or malformed JSON
     */
    public static <T> T toJsonData(String json, Class<T> classOfT) {
        return JsonConverter.fromJson(json, classOfT);
    }
}
