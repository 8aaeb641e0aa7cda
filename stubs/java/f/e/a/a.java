/*
 * Stand-in for OkGo (com.lzy.okgo.OkGo), which no registry serves, under the shrunk name f.e.a.a
 * the callers use. Global settings for the requests below, which run on OkHttp 3.
 */
package f.e.a;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public final class a {
    private static final a INSTANCE = new a();

    private Application context;
    private OkHttpClient okHttpClient;
    private final f.e.a.j.a commonHeaders = new f.e.a.j.a();
    private int retryCount = 3;
    private long cacheTime = -1;
    private f.e.a.c.b cacheMode = f.e.a.c.b.NO_CACHE;

    private a() {
    }

    /** getInstance */
    public static a l() {
        return INSTANCE;
    }

    /** init */
    public a p(Application app) {
        context = app;
        return this;
    }

    /** setCacheTime; -1 never expires */
    public a t(long time) {
        cacheTime = time < -1 ? -1 : time;
        return this;
    }

    /** setRetryCount: how often a timed-out call is sent again */
    public a v(int count) {
        if (count < 0) throw new IllegalArgumentException("retryCount must be >= 0");
        retryCount = count;
        return this;
    }

    /** addCommonHeaders */
    public a a(f.e.a.j.a headers) {
        commonHeaders.putAll(headers);
        return this;
    }

    /** setCacheMode */
    public a s(f.e.a.c.b mode) {
        cacheMode = mode;
        return this;
    }

    /** setOkHttpClient */
    public a u(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    /** get */
    public static <T> f.e.a.k.b<T> e(String url) {
        return new f.e.a.k.b<>(url);
    }

    /** post */
    public static <T> f.e.a.k.d_2<T> q(String url) {
        return new f.e.a.k.d_2<>(url);
    }

    /** head */
    public static <T> f.e.a.k.c_2<T> o(String url) {
        return new f.e.a.k.c_2<>(url);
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

    public f.e.a.j.a getCommonHeaders() {
        return commonHeaders;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public f.e.a.c.b getCacheMode() {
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
