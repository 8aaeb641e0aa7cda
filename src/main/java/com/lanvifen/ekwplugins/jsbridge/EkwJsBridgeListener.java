/*
 * Host hooks for EkwJsBridge: customizedLocalEvent returning true claims an event before built-in
 * dispatch, and proxy requests report success or failure with elapsed time.
 */
package com.lanvifen.ekwplugins.jsbridge;

import org.json.JSONException;

public interface EkwJsBridgeListener {

    /**
     * 处理自定义LocalEvent
     */
    boolean customizedLocalEvent(String run, String data) throws JSONException;

    /**
     * 网络代理请求失败回调
     */
    void onNetProxyFailed(String api, String request, int stateCode, String errMsg, long reqTimeMillis);

    /**
     * 网络代理请求成功回调
     */
    void onNetProxySuccess(String api, String request, String response, long reqTimeMillis);
}
