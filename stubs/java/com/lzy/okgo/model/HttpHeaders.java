/*
 * Stand-in for OkGo's HttpHeaders (com.lzy.okgo.model.HttpHeaders): one value per name, in order.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {
    private final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public HttpHeaders put(String key, String value) {
        if (key != null && value != null) headersMap.put(key, value);
        return this;
    }

    public void putAll(HttpHeaders headers) {
        if (headers != null) headersMap.putAll(headers.headersMap);
    }

    public Map<String, String> all() {
        return headersMap;
    }
}
