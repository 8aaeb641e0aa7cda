package com.lanvifen.http.common.interfaces;

/**
 *    判断请求是否走https
 */

public interface HttpsChecker {

    /**
     * 是否走https
     * @param config           是否是https
     * @param skipHttps        是否跳过https
     * @param url              请求的url
     */
    boolean isHttps(boolean config, boolean skipHttps, String url);
}
