/*
 * Decides HTTPS use from the flags alone: a skip request always wins, otherwise the configured
 * value is returned and the url is ignored.
 */
package com.lanvifen.http.common.imp;

import com.lanvifen.http.common.interfaces.HttpsChecker;

/**
 *    判断是否走https的默认实现方案
 */

public class DefaultHttpsChecker implements HttpsChecker {
    private DefaultHttpsChecker() {
    }

    public static HttpsChecker getInstance(){
        // Each call builds a fresh instance; the class holds no state.
        return new DefaultHttpsChecker();
    }

    /**
     * @param config           是否是https
     * @param skipHttps        是否跳过https
     * @param url              请求的url
     */
    @Override
    public boolean isHttps(boolean config, boolean skipHttps, String url) {
        if(skipHttps)    return false;
        return config;
    }
}
