/*
 * Request shapes for the cache events: a write carries key, value, cache type, overwrite and
 * persistence flags and a callback; GetDataReq carries a read's key, type and callback.
 */
package com.lanvifen.ekwplugins.data;

import androidx.annotation.Keep;

/**
 * 缓存请求实体类
 */
@Keep
public class EkwH5CacheReqData {
    //长期缓存
    public static final String TYPE_FIRM = "firmCache";
    //临时缓存
    public static final String TYPE_TEMP = "tempCache";
    //答题缓存
    public static final String TYPE_ANSWER = "answerCache";

    public String key;
    public String value;
    /**
     * Falls back to the long-term cache type when the request sets none.
     */
    public String type = TYPE_FIRM;
    public boolean cover = true;
    //是否持久化
    public boolean persistent = false;

    public String callBack;

    public static class GetDataReq {
        public String callBack;
        public String key;
        public String type = TYPE_FIRM;
    }
}
