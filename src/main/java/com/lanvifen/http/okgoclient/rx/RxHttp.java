package com.lanvifen.http.okgoclient.rx;

import com.lanvifen.http.okgoclient.ConfigManager;

import f.e.a.a;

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

    public <T> f.e.a.k.b<T> get(String url) {
        return bind(a.<T>e(url));
    }

    public <T> f.e.a.k.d_2<T> post(String url) {
        return bind(a.<T>q(url));
    }

    public <T> f.e.a.k.c_2<T> head(String url) {
        return bind(a.<T>o(url));
    }

    private <R extends f.e.a.k.f.d_2<?, ?>> R bind(R request) {
        ConfigManager manager = ConfigManager.getInstance();
        request.F(manager.getConfig().getParams());
        request.e(manager.getOkHttpClient());
        return request;
    }
}
