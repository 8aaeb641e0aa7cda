package com.lanvifen.http.okgoclient.rx;

import com.lanvifen.http.okgoclient.ConfigManager;

import f.e.a.a;

/**
 * Requests for the Rx chains that want https: the client is chosen by
 * ConfigManager.checkOkHttpClient (OkGo's global one while HTTPS is off).
 */
public class RxHttps {
    private static final RxHttps INSTANCE = new RxHttps();

    private RxHttps() {
    }

    public static RxHttps getInstance() {
        return INSTANCE;
    }

    public <T> f.e.a.k.b<T> get(String url) {
        return bind(a.<T>e(url));
    }

    public <T> f.e.a.k.d_2<T> post(String url) {
        return bind(a.<T>q(url));
    }

    private <R extends f.e.a.k.f.d_2<?, ?>> R bind(R request) {
        ConfigManager manager = ConfigManager.getInstance();
        request.F(manager.getConfig().getParams());
        manager.checkOkHttpClient(request, true);
        return request;
    }
}
