/*
 * Singleton factory for OkGo get, post and head requests. Each request passes through bind, which
 * attaches the configured common params and ConfigManager's OkHttpClient. bind then returns the
 * request for the caller to build on and execute.
 */
package com.lanvifen.http.okgoclient.rx;

import com.lanvifen.http.okgoclient.ConfigManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.HeadRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

/**
 * Requests for the Rx chains on the plain client, with the configured common params.
 */
public class RxHttp {
    private static final RxHttp INSTANCE = new RxHttp();

    private RxHttp() {
    }

    public static RxHttp getInstance() {
        return INSTANCE;
    }

    public <T> GetRequest<T> get(String url) {
        return bind(OkGo.<T>get(url));
    }

    public <T> PostRequest<T> post(String url) {
        return bind(OkGo.<T>post(url));
    }

    public <T> HeadRequest<T> head(String url) {
        return bind(OkGo.<T>head(url));
    }

    private <R extends Request<?, ?>> R bind(R request) {
        ConfigManager manager = ConfigManager.getInstance();
        // The params are read from ConfigManager on every call, so a config change applies to
        // requests created afterwards.
        request.params(manager.getConfig().getParams());
        // Setting the client on the request makes it use ConfigManager's client instead of OkGo's
        // global one.
        request.client(manager.getOkHttpClient());
        return request;
    }
}
