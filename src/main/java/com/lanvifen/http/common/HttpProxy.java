/*
 * Provides a single process-wide Http object with no request logic of its own: each Http method
 * forwards its arguments unchanged to the client installed by initClient. getInstance creates the
 * instance lazily with double-checked locking on the class, and the volatile field makes the fully
 * constructed object visible to threads that skip the lock. initClient must run before any
 * forwarding method, and calling it again sends all later calls to the new client.
 */
package com.lanvifen.http.common;

import com.lanvifen.http.common.interfaces.CallBack;
import com.lanvifen.http.common.interfaces.Http;
import com.lanvifen.http.common.interfaces.ProgressCallBack;
import com.lanvifen.http.common.utils.Utils;

import java.util.Map;

public class HttpProxy implements Http {
    private static volatile HttpProxy httpProxy;
    /**
     * Null until initClient runs; every forwarding method dereferences it directly, so calling one
     * earlier throws NullPointerException.
     */
    private Http httpClient;

    private HttpProxy() {
    }

    /**
     * The outer null check avoids locking once the instance exists; the inner one, inside the
     * lock, stops two threads that both saw null from each creating a proxy.
     */
    public static HttpProxy getInstance() {
        if (httpProxy == null) {
            synchronized (HttpProxy.class) {
                if (httpProxy == null) httpProxy = new HttpProxy();
            }
        }
        return httpProxy;
    }

    @Override
    public void cancelAll() {
        httpClient.cancelAll();
    }

    @Override
    public void cancelTag(Object tag) {
        httpClient.cancelTag(tag);
    }

    @Override
    public void clearCache() {
        httpClient.clearCache();
    }

    @Override
    public void download(String url, Object tag, Map<String, String> headers, String folder, String fileName, boolean isHttps, ProgressCallBack callBack) {
        httpClient.download(url, tag, headers, folder, fileName, isHttps, callBack);
    }

    @Override
    public void get(String url, Object tag, Map<String, String> params, boolean isHttps, CallBack callBack) {
        httpClient.get(url, tag, params, isHttps, callBack);
    }

    /**
     * Returns null before initClient has been called.
     */
    public Http getHttpClient() {
        return httpClient;
    }

    /**
     * Replaces any earlier client; cancelAll and cancelTag issued after a swap reach only the new
     * client, since the proxy keeps no record of requests.
     */
    public void initClient(Http httpClient) {
        this.httpClient = httpClient;
        Utils.checkNotNull(httpClient, "httpClient must not be null");
    }

    @Override
    public void post(String url, Object tag, Map<String, String> params, boolean isHttps, CallBack callBack) {
        httpClient.post(url, tag, params, isHttps, callBack);
    }

    @Override
    public void release() {
        httpClient.release();
    }

    @Override
    public void upload(String url, Object tag, Map<String, String> headers, Map<String, Object> params, boolean isHttps, ProgressCallBack callBack) {
        httpClient.upload(url, tag, headers, params, isHttps, callBack);
    }

    @Override
    public void get(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps, CallBack callBack) {
        httpClient.get(url, tag, headers, params, isHttps, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps, CallBack callBack) {
        httpClient.post(url, tag, headers, params, isHttps, callBack);
    }

    /**
     * Overloads differ only in which options reach the client; the proxy fills in no defaults, so
     * the get without a cacheMode leaves that choice to the client.
     */
    @Override
    public void get(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps, CacheMode cacheMode, CallBack callBack) {
        httpClient.get(url, tag, headers, params, isHttps, cacheMode, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps, CacheMode cacheMode, CallBack callBack) {
        httpClient.post(url, tag, headers, params, isHttps, cacheMode, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps, boolean isMultipart, CacheMode cacheMode, CallBack callBack) {
        httpClient.post(url, tag, headers, params, isHttps, isMultipart, cacheMode, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, String content, String mediaType, boolean isHttps, CallBack callBack) {
        httpClient.post(url, tag, headers, content, mediaType, isHttps, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, String content, String mediaType, boolean isHttps, CacheMode cacheMode, CallBack callBack) {
        httpClient.post(url, tag, headers, content, mediaType, isHttps, cacheMode, callBack);
    }
}
