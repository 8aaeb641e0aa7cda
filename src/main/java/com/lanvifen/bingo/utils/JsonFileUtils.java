package com.lanvifen.bingo.utils;

import android.text.TextUtils;

import lib.common.data.json.JsonConverter;

import java.io.File;
import java.lang.reflect.Type;

public class JsonFileUtils {

    private JsonFileUtils() {
        throw new UnsupportedOperationException("JsonFileUtils cannot be initialized");
    }

    /**
     * 删除文件
     *
     * @param key 缓存key
     * @return true 删除成功 false 删除失败
     */
    private static boolean deleteFile(String key) {
        if (isEmpty(key))
            return false;
        File file = new File(key);
        //文件不存在，直接返回成功
        if (file.exists()) {
            return file.delete();
        } else {
            return true;
        }
    }

    /**
     * 判断缓存的Key是否有效
     *
     * @param cacheKey 缓存的key
     * @return true, if empty
     */
    private static boolean isEmpty(String cacheKey) {
        return cacheKey == null || cacheKey.trim().length() == 0 || cacheKey.equals("null");
    }

    /**
     * 读取缓存
     *
     * @param key 缓存key
     * @param <T> 泛型对象
     * @return 数据model
     */
    public static <T> T readFile(String key, Class<T> clsModel) {
        String json = FileIOUtils.readFile2String(key);
        if (TextUtils.isEmpty(json))
            return null;
        return JsonConverter.fromJson(json, clsModel);
    }

    /**
     * 读取缓存
     *
     * @param key       缓存key
     * @param typeModel 需要转换的model
     * @param <T>       泛型对象
     * @return 数据model
     */
    public static <T> T readFile(String key, Type typeModel) {
        String json = FileIOUtils.readFile2String(key);
        if (TextUtils.isEmpty(json))
            return null;
        return JsonConverter.fromJson(json, typeModel);
    }

    /**
     * 写入缓存
     *
     * @param key  缓存key
     * @param data 数据对象
     * @return true 写入或删除成功, false 失败或空数据
     */
    public static boolean writeFile(String key, Object data) {
        if (data == null) {
            return deleteFile(key);
        }
        String json = data instanceof String ? (String) data : JsonConverter.toJson(data);
        if (TextUtils.isEmpty(json))
            return false;
        return FileIOUtils.writeFileFromString(key, json);
    }


}
