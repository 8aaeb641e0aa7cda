package com.lanvifen.http.okgoclient.rx;

import com.lanvifen.http.okgoclient.ConfigManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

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

    public <T> GetRequest<T> get(String url) {
        return bind(OkGo.<T>get(url));
    }

    public <T> PostRequest<T> post(String url) {
        return bind(OkGo.<T>post(url));
    }

    private <R extends Request<?, ?>> R bind(R request) {
        ConfigManager manager = ConfigManager.getInstance();
        request.params(manager.getConfig().getParams());
        manager.checkOkHttpClient(request, true);
        return request;
    }
}
