package com.lanvifen.ekwplugins.data;

import androidx.annotation.Keep;

/**
 * Reply to setLocalCache / clearLocalCache: status 1 success, 0 failure.
 */
@Keep
public class CacheCallbackEntity {
    public int status;
    public String msg;

    public CacheCallbackEntity(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
