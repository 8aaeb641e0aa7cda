/*
 * Stand-in for OkGo (com.lzy.okgo.OkGo), which no registry serves, under the shrunk member
 * names the callers use. Global settings for the requests below, which run on OkHttp 3.
 */
package com.lzy.okgo;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.HeadRequest;
import com.lzy.okgo.request.PostRequest;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public final class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private int retryCount = 3;
    private long cacheTime = -1;
    private CacheMode cacheMode = CacheMode.NO_CACHE;

    private OkGo() {
    }

    /** getInstance */
    public static OkGo l() {
        return INSTANCE;
    }

    /** init */
    public OkGo p(Application app) {
        context = app;
        return this;
    }

    /** setCacheTime; -1 never expires */
    public OkGo t(long time) {
        cacheTime = time < -1 ? -1 : time;
        return this;
    }

    /** setRetryCount: how often a timed-out call is sent again */
    public OkGo v(int count) {
        if (count < 0) throw new IllegalArgumentException("retryCount must be >= 0");
        retryCount = count;
        return this;
    }

    /** addCommonHeaders */
    public OkGo a(HttpHeaders headers) {
        commonHeaders.putAll(headers);
        return this;
    }

    /** setCacheMode */
    public OkGo s(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    /** setOkHttpClient */
    public OkGo u(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    /** get */
    public static <T> GetRequest<T> e(String url) {
        return new GetRequest<>(url);
    }

    /** post */
    public static <T> PostRequest<T> q(String url) {
        return new PostRequest<>(url);
    }

    /** head */
    public static <T> HeadRequest<T> o(String url) {
        return new HeadRequest<>(url);
    }

    /** cancelTag: cancels the queued and running calls of the client whose request carries the tag */
    public static void c(OkHttpClient client, Object tag) {
        if (client == null || tag == null) return;
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    /** cancelAll */
    public static void b(OkHttpClient client) {
        if (client == null) return;
        client.dispatcher().cancelAll();
    }

    public Application getContext() {
        return context;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) okHttpClient = new OkHttpClient();
        return okHttpClient;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    /** Runs at once on the main thread, otherwise posts to it; callbacks arrive there. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
