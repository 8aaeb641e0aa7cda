/*
 * Stand-in for OkGo's Request (com.lzy.okgo.request.base.Request). Builds an okhttp3.Request
 * (common and own headers; params as the query for GET/HEAD, as the body for POST) and runs it
 * on the bound OkHttpClient, or on OkGo's.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();
    protected Object tag;
    protected OkHttpClient client;
    protected CacheMode cacheMode;
    protected int retryCount;
    protected Converter<T> converter;
    private volatile okhttp3.Request request;

    protected Request(String url) {
        this.url = url;
        OkGo go = OkGo.getInstance();
        // Only the common headers are copied here, while OkGo's own Request also takes in OkGo's
        // common params, so those params never reach this request.
        headers.putAll(go.getCommonHeaders().all());
        retryCount = go.getRetryCount();
        cacheMode = go.getCacheMode();
    }

    protected abstract String method();

    /** The body of a body request; null for GET and HEAD, whose params go into the query. */
    protected RequestBody generateRequestBody() {
        return null;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(String key, String value) {
        if (key != null && value != null) headers.put(key, value);
        return (R) this;
    }

    public R params(Map<String, String> map, boolean... isReplace) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) put(entry.getKey(), entry.getValue(), isReplace);
        }
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, boolean value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    public R params(String key, float value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    public R params(String key, double value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    public R params(String key, long value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    public R params(String key, char value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    private void put(String key, String value, boolean... isReplace) {
        if (key == null || value == null) return;
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        List<String> values = params.get(key);
        if (values == null) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        if (replace) values.clear();
        values.add(value);
    }

    /** Every mode runs as NO_CACHE here */
    public R cacheMode(CacheMode mode) {
        cacheMode = mode;
        return (R) this;
    }

    public R client(OkHttpClient okHttpClient) {
        client = okHttpClient;
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    /** The okhttp3.Request last built, or null */
    public okhttp3.Request getRequest() {
        return request;
    }

    /** Re-types the request to the converter's result */
    public <N> Request<N, ?> converter(Converter<N> convert) {
        Request<N, ?> self = (Request<N, ?>) this;
        self.converter = convert;
        return self;
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(this);
    }

    /** Asynchronous; every callback method runs on the main thread */
    public void execute(final Callback<T> callback) {
        OkGo.runOnUiThread(() -> {
            callback.onStart(this);
            Call call;
            try {
                call = newCall(callback);
            } catch (Exception e) {
                deliver(callback, Response.error(null, null, e));
                return;
            }
            enqueue(call, callback, 0);
        });
    }

    private void enqueue(Call call, final Callback<T> callback, final int attempt) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                if (isTimeout(e) && attempt < retryCount && !failed.isCanceled()) {
                    enqueue(failed.clone(), callback, attempt + 1);
                    return;
                }
                deliver(callback, Response.error(failed, null, e));
            }

            @Override
            public void onResponse(Call done, okhttp3.Response response) {
                deliver(callback, convert(done, response, callback));
            }
        });
    }

    private static boolean isTimeout(IOException e) {
        return e instanceof SocketTimeoutException || e.getCause() instanceof SocketTimeoutException
                || (e instanceof InterruptedIOException && "timeout".equals(e.getMessage()));
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        OkGo.runOnUiThread(() -> {
            if (response.getException() != null) {
                callback.onError(response);
            } else {
                callback.onSuccess(response);
            }
            callback.onFinish();
        });
    }

    private Response<T> convert(Call call, okhttp3.Response response, Converter<T> convert) {
        int code = response.code();
        if (code == 404 || code >= 500) {
            response.close();
            return Response.error(call, response, new HttpException(code, response.message()));
        }
        try {
            return Response.success(convert.convertResponse(response), call, response);
        } catch (Throwable t) {
            response.close();
            return Response.error(call, response, t);
        }
    }

    /** A call of this request on its client; the converter set by converter() is used by execute(Call). */
    public Call newCall() {
        return newCall(null);
    }

    /** Runs the call on this thread and converts the reply with the converter set by converter(). */
    public Response<T> execute(Call call) {
        try {
            return convert(call, call.execute(), converter);
        } catch (IOException e) {
            return Response.error(call, null, e);
        }
    }

    private Call newCall(Callback<T> uploadListener) {
        okhttp3.Request built = buildRequest(uploadListener);
        request = built;
        OkHttpClient okHttpClient = client != null ? client : OkGo.getInstance().getOkHttpClient();
        return okHttpClient.newCall(built);
    }

    private okhttp3.Request buildRequest(Callback<T> uploadListener) {
        HttpUrl httpUrl = HttpUrl.get(url);
        RequestBody body = generateRequestBody();
        if (body == null && !params.isEmpty()) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                for (String value : entry.getValue()) urlBuilder.addQueryParameter(entry.getKey(), value);
            }
            httpUrl = urlBuilder.build();
        }
        if (body != null && uploadListener != null) body = new ProgressRequestBody(body, uploadListener);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(httpUrl).method(method(), body);
        for (Map.Entry<String, String> entry : headers.entrySet()) builder.header(entry.getKey(), entry.getValue());
        if (tag != null) builder.tag(tag);
        return builder.build();
    }
}
