/*
 * Adapts the library's Http interface onto the OkGo client. Each get, post, upload or download
 * call builds an OkGo request, copies per-call headers (and, except for raw-body posts and
 * downloads, the config's global params) onto it, asks ConfigManager via checkOkHttpClient which
 * OkHttpClient to use, optionally overrides the cache mode, then executes with a callback that
 * forwards events to the caller's CallBack. The constructor initialises the shared ConfigManager
 * singleton and OkGo's global settings, so it must run before any request. Error handlers drop
 * stream resets carrying the CANCEL code, wrap other failures in ResultException, and for HTTPS
 * requests may switch ConfigManager to skip-HTTPS and re-execute instead of reporting.
 */
package com.lanvifen.http.okgoclient;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvifen.http.common.CacheMode;
import com.lanvifen.http.common.Config;
import com.lanvifen.http.common.interfaces.CallBack;
import com.lanvifen.http.common.interfaces.Http;
import com.lanvifen.http.common.interfaces.ProgressCallBack;
import com.lanvifen.http.common.utils.Utils;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.network.NetworkReceiver;
import com.lanvifen.http.okgoclient.utils.FileUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.BodyRequest;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.OkLogger;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

/**
 * 说明： OkGo的一层封装
 */
public class OkGoWrapper implements Http {

    private Application application;
    /**
     * Source of the global params merged into every get/post/upload and of the default download
     * folder.
     */
    private Config config;
    /**
     * Reference to the process-wide ConfigManager singleton; every instance of this wrapper shares
     * its state.
     */
    private ConfigManager configManager;

    public OkGoWrapper(@NonNull Application application) {
        this(application, ConfigManager.getDefaultConfig(application));
    }

    /**
     * A null config is replaced by ConfigManager's default, so the rest of the class never checks
     * config for null.
     */
    public OkGoWrapper(@NonNull Application application, @Nullable Config config) {
        Utils.checkNotNull(application, "application must not be null");
        if (config == null) {
            config = ConfigManager.getDefaultConfig(application);
        }
        this.application = application;
        this.config = config;

        this.configManager = ConfigManager.getInstance();
        // ConfigManager must be initialised before initOkGo, because initOkGo reads its plain
        // OkHttpClient when HTTPS is disabled.
        this.configManager.init(application, config);
        initOkGo(config);
    }

    /**
     * A null or empty map adds nothing; each entry is set individually on the request.
     */
    private void addHeaders(Request request, Map<String, String> httpHeaders) {
        if (httpHeaders != null && !httpHeaders.isEmpty()) {
            for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
                request.headers(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Adds the config's global params first, then the caller's by runtime type so the matching
     * OkGo overload is used. Null values are skipped, and values of any other type (for example
     * Short or a List) are not added at all. Example: {"age": 3, "avatar": someFile} sends age
     * through the int overload and adds avatar as a file part only because upload builds a
     * PostRequest, which is a BodyRequest.
     */
    private void packageParams(Request request, Map<String, Object> params) {
        request.params(config.getParams());

        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String name = entry.getKey();
                Object value = entry.getValue();
                if (value == null) {
                    continue;// 跳过 null值
                }

                if (value instanceof String) {
                    request.params(name, (String) value);
                } else if (value instanceof Boolean) {
                    request.params(name, (Boolean) value);
                } else if (value instanceof Integer) {
                    request.params(name, (int) value);
                } else if (value instanceof Float) {
                    request.params(name, (float) value);
                } else if (value instanceof Double) {
                    request.params(name, (double) value);
                } else if (value instanceof Long) {
                    request.params(name, (long) value);
                } else if (value instanceof Character) {
                    request.params(name, (char) value);
                } else if (value instanceof File) {
                    // A File can only go into a request body, so on a non-body request the entry
                    // is ignored.
                    if (request instanceof BodyRequest){
                        BodyRequest bodyRequest = (BodyRequest) request;
                        bodyRequest.params(name, (File) value);
                    }
                }
            }
        }

    }

    /**
     * Global params from the config go in first; the caller's map is then added with OkGo's
     * replace flag set, so a key present in both ends up with the caller's value.
     */
    private void addParams(Request request, Map<String, String> params) {
        request.params(config.getParams());

        if (params != null && !params.isEmpty()) {
            request.params(params, true);
        }
    }

    /**
     * 处理回调函数，注入自动重试逻辑
     *
     * @param request  对应的请求
     * @param isHttps  是否需要Https
     * @param callBack 外部的回调方法
     */
    private void handleCallBack(final @NonNull Request request, final boolean isHttps, final @Nullable CallBack callBack) {
        // Every event is first handled by OkGo's StringCallback via super, then forwarded to the
        // optional caller callback.
        request.execute(new StringCallback() {

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);

                if (callBack != null) {
                    callBack.onCacheSuccess(response.body());
                }
            }


            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                // A null exception falls through to the normal error path below.
                Throwable exception = response.getException();
                if (exception == null) {
                    // 没有异常信息时不做过滤，照常回调错误
                } else if (exception instanceof StreamResetException) {
                    StreamResetException streamResetException = (StreamResetException) exception;
                    // A stream reset with the CANCEL code comes from a cancelled call, so it
                    // returns without calling the caller's onError.
                    if (streamResetException.errorCode == ErrorCode.CANCEL) {
                        // 过滤掉框架主动cancel的请求
                        return;
                    }
                }

                // Turns the failed response into a ResultException whose toast code drives both
                // the retry decision and the code reported to the caller.
                ResultException ex = ResultException.createResultException(response);
                // 如果重试操作成功，不再执行回调
                if (!autoRetryRequest(ex, request, isHttps, this) && callBack != null) {
                    callBack.onError(ex.getToastCode(), ex);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (callBack != null) {
                    callBack.onFinish();
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            // Forwards only the body string; super is not invoked here.
            @Override
            public void onSuccess(Response<String> response) {
                if (callBack != null) {
                    callBack.onSuccess(response.body());
                }
            }
        });
    }

    /**
     * 转换
     *
     * @param cacheMode CacheMode
     * @return OkGo 对应的缓存模式，无对应时为 null
     */
    private com.lzy.okgo.cache.CacheMode convert(CacheMode cacheMode) {
        // A null mode maps to null, which callers read as 'keep OkGo's current global mode'.
        if (cacheMode == null) {
            return null;
        }

        // Starts as null so any constant not handled by the switch also yields null rather than a
        // wrong mode.
        com.lzy.okgo.cache.CacheMode cacheModeNew = null;
        switch (cacheMode) {
            case DEFAULT:
                cacheModeNew = com.lzy.okgo.cache.CacheMode.DEFAULT;
                break;

            case NO_CACHE:
                cacheModeNew = com.lzy.okgo.cache.CacheMode.NO_CACHE;
                break;

            case IF_NONE_CACHE_REQUEST:
                cacheModeNew = com.lzy.okgo.cache.CacheMode.IF_NONE_CACHE_REQUEST;
                break;

            case FIRST_CACHE_THEN_REQUEST:
                cacheModeNew = com.lzy.okgo.cache.CacheMode.FIRST_CACHE_THEN_REQUEST;
                break;

            case REQUEST_FAILED_READ_CACHE:
                cacheModeNew = com.lzy.okgo.cache.CacheMode.REQUEST_FAILED_READ_CACHE;
                break;
        }
        return cacheModeNew;
    }

    /**
     * 初始化 OkGo 的全局配置
     *
     * @param config
     */
    private void initOkGo(@NonNull Config config) {
        // 必须调用初始化
        OkGo okGoUtil = OkGo.getInstance();
        // 必须调用初始化
        okGoUtil.init(application);
        // 设置全局缓存过期时间
        okGoUtil.setCacheTime(config.getCacheTime());
        // 设置全局的请求重试次数
        okGoUtil.setRetryCount(config.getRetryCount());
        // 添加默认的头信息
        Map<String, String> httpHeaders = config.getHeaders();
        // Config headers become OkGo common headers, sent with every request made through OkGo; a
        // null or empty map adds none.
        if (httpHeaders != null && !httpHeaders.isEmpty()) {
            HttpHeaders headers = new HttpHeaders();
            for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
                headers.put(entry.getKey(), entry.getValue());
            }
            okGoUtil.addCommonHeaders(headers);
        }

        // 是否开启调试
        OkLogger.debug(false);

        // 缓存的全局模式
        com.lzy.okgo.cache.CacheMode okGoCacheMode = convert(config.getCacheMode());
        // Without a mapped mode OkGo's own default cache mode stays in effect.
        if (okGoCacheMode != null) {
            okGoUtil.setCacheMode(okGoCacheMode);
        }

        // With HTTPS disabled, ConfigManager's plain client becomes OkGo's global client;
        // otherwise OkGo's client is left as is and checkOkHttpClient picks per request.
        if (!config.isEnableHttps()) {
            //设置自定义的OkHttpClient
            okGoUtil.setOkHttpClient(ConfigManager.getInstance().getOkHttpClient());
        }
    }

    /**
     * Returns true only when it has re-executed the request, telling the caller to suppress
     * onError. Requires an HTTPS request, a toast code in [1100, 1200) and skip-HTTPS enabled in
     * the config. Example: code 1105 on an HTTPS request with skipping enabled sets skip-HTTPS on
     * the shared ConfigManager, and if checkOkHttpClient(request, true) then returns false the
     * request is executed again with the same callback; code 1200 returns false and the error is
     * reported.
     */
    private boolean autoRetryRequest(ResultException ex, Request request, boolean isHttps, Callback callback) {
        if (ex != null && isHttps) {
            int code = ex.getToastCode();
            if (code >= 1100 && code < 1200) {
                if (config.isEnableSkipHttps()) {
                    // The flag is set on the shared ConfigManager and is left set after this call,
                    // not scoped to this request.
                    configManager.setSkipHttps(true);
                    // 如果重试操作成功，不再执行回调
                    if (!configManager.checkOkHttpClient(request, true)) {
                        request.execute(callback);
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Delegates with no extra headers.
     */
    @Override
    public void get(@NonNull String url, @Nullable Object tag, @Nullable Map<String, String> params, boolean isHttps,
                    @Nullable CallBack callBack) {
        get(url, tag, null, params, isHttps, callBack);
    }

    /**
     * Delegates with a null cache mode, so the global mode applies.
     */
    @Override
    public void get(@NonNull String url, @Nullable Object tag, @Nullable Map<String, String> headers,
                    @Nullable Map<String, String> params, boolean isHttps, @Nullable CallBack callBack) {
        get(url, tag, headers, params, isHttps, null, callBack);
    }

    @Override
    public void get(String url, Object tag, Map<String, String> headers,
                    Map<String, String> params, boolean isHttps, CacheMode cacheMode, CallBack callBack) {
        // Steps run in order: tag for cancelTag, headers, params, client selection, cache mode,
        // then execute; the client must be chosen before handleCallBack executes the request.
        Request request = OkGo.get(url);
        request.tag(tag);
        addHeaders(request, headers);
        addParams(request, params);
        //检查是否应该使用自定义的OkHttpClient
        configManager.checkOkHttpClient(request, isHttps);
        // 特殊判断
        com.lzy.okgo.cache.CacheMode okGoCacheMode = convert(cacheMode);
        // Only a non-null mode overrides the global one for this request.
        if (okGoCacheMode != null) {
            request.cacheMode(okGoCacheMode);
        }
        //处理外部回调
        handleCallBack(request, isHttps, callBack);
    }

    @Override
    public void post(@NonNull String url, @Nullable Object tag, @Nullable Map<String, String> params, boolean isHttps,
                     @Nullable CallBack callBack) {
        // Delegates with no extra headers.
        post(url, tag, null, params, isHttps, callBack);
    }

    @Override
    public void post(@NonNull String url, @Nullable Object tag, Map<String, String> headers,
                     @Nullable Map<String, String> params, boolean isHttps, @Nullable CallBack callBack) {
        // Delegates with a null cache mode, so the global mode applies.
        post(url, tag, headers, params, isHttps, null, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers,
                     Map<String, String> params, boolean isHttps,
                     CacheMode cacheMode, CallBack callBack) {
        // Delegates as a non-multipart form post.
        post(url, tag, headers, params, isHttps, false, cacheMode, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers,
                     Map<String, String> params, boolean isHttps, boolean isMultipart,
                     CacheMode cacheMode, CallBack callBack) {
        Request request = OkGo.post(url);
        request.tag(tag);
        // OkGo.post returns a body request, so the cast lets the multipart flag be set before
        // params are added.
        BodyRequest r = (BodyRequest) request;
        r.isMultipart(isMultipart);
        addHeaders(request, headers);
        addParams(request, params);
        //检查是否应该使用自定义的OkHttpClient
        configManager.checkOkHttpClient(request, isHttps);
        // 特殊判断
        com.lzy.okgo.cache.CacheMode okGoCacheMode = convert(cacheMode);
        if (okGoCacheMode != null) {
            request.cacheMode(okGoCacheMode);
        }
        //处理外部回调
        handleCallBack(request, isHttps, callBack);
    }

    @Override
    public void post(@NonNull String url, @Nullable Object tag, Map<String, String> headers,
                     String content, String mediaType,
                     boolean isHttps, @Nullable CallBack callBack) {
        // Delegates with a null cache mode, so the global mode applies.
        post(url, tag, headers, content, mediaType, isHttps, null, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, String content, String mediaType,
                     boolean isHttps, CacheMode cacheMode, CallBack callBack) {
        // 初始化请求
        Request postRequest = OkGo.post(url);
        postRequest.tag(tag);

        // Raw-body post: the content string is sent as the body with the given media type, and no
        // params are added, so the config's global params are not attached here.
        PostRequest request = (PostRequest) postRequest;
        addHeaders(request, headers);
        // MediaType.parse from OkHttp is given the caller's string as is, without checking it
        // here.
        request.upString(content, MediaType.parse(mediaType));

        //检查是否应该使用自定义的OkHttpClient
        configManager.checkOkHttpClient(request, isHttps);
        // 特殊判断
        com.lzy.okgo.cache.CacheMode okGoCacheMode = convert(cacheMode);
        if (okGoCacheMode != null) {
            request.cacheMode(okGoCacheMode);
        }
        //处理外部回调
        handleCallBack(request, isHttps, callBack);

    }

    @Override
    public void upload(@NonNull String url, @Nullable Object tag, Map<String, String> headers,
                       @NonNull Map<String, Object> params, boolean isHttps, @Nullable ProgressCallBack callBack) {
        // 包装RequestParams
        Request postRequest = OkGo.post(url);
        // Uploads never use the cache, whatever the global mode.
        postRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        final PostRequest request = (PostRequest) postRequest;
        // Multipart is forced so File params from packageParams are sent as file parts.
        request.isMultipart(true);
        request.tag(tag);

        addHeaders(request, headers);
        // Global params and typed caller params, including files, are added here.
        packageParams(request, params);//注入文件上传的参数

        //检查是否应该使用自定义的OkHttpClient
        configManager.checkOkHttpClient(request, isHttps);

        //处理外部回调，实现上主要是进度条逻辑
        request.execute(new StringCallback() {

            @Override
            public void onFinish() {
                super.onFinish();
                if (callBack != null) {
                    callBack.onFinish();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                Throwable exception = response.getException();
                // instanceof is false for a null exception, so a missing exception falls through
                // to the normal error report.
                if (exception instanceof StreamResetException
                        && ((StreamResetException) exception).errorCode == ErrorCode.CANCEL) {
                    // 过滤掉框架主动cancel的请求
                    return;
                }

                ResultException ex = ResultException.createResultException(response);
                // 如果重试操作成功，不再执行回调
                if (!autoRetryRequest(ex, request, isHttps, this) && callBack != null) {
                    callBack.onError(ex.getToastCode(), ex);
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> startRequest) {
                super.onStart(startRequest);
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (callBack != null) {
                    callBack.onSuccess(response.body());
                }
            }

            @Override
            public void uploadProgress(Progress progress) {
                super.uploadProgress(progress);
                if (callBack != null) {
                    // Forwards OkGo's progress as fraction done, bytes sent so far and total
                    // bytes.
                    callBack.onProgress(progress.fraction, progress.currentSize, progress.totalSize);
                }
            }
        });
    }

    @Override
    public void download(@NonNull String url, @Nullable Object tag, Map<String, String> headers,
                         @Nullable String saveFolder, @Nullable String enName, boolean isHttps,
                         @Nullable ProgressCallBack callBack) {
        GetRequest request = OkGo.get(url);
        // Downloads bypass the cache regardless of the global mode.
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.tag(tag);
        addHeaders(request, headers);

        //检查是否应该使用自定义的OkHttpClient
        configManager.checkOkHttpClient(request, isHttps);

        // A null folder falls back to the config's folder and a null name to one derived from the
        // URL by FileUtils.
        final String folder = saveFolder == null ? config.getFolder() : saveFolder;
        final String fileName = enName == null ? FileUtils.getFileNameFromUrl(url) : enName;

        // FileCallback writes the body to folder/fileName and yields the File on success.
        request.execute(new FileCallback(folder, fileName) {

            @Override
            public void downloadProgress(Progress progress) {
                // Forwards fraction done, bytes received so far and total bytes.
                super.downloadProgress(progress);
                if (callBack != null) {
                    callBack.onProgress(progress.fraction, progress.currentSize, progress.totalSize);
                }
            }


            @Override
            public void onError(Response<File> response) {
                super.onError(response);

                Throwable exception = response.getException();
                if (exception != null) {
                    exception.printStackTrace();
                }
                if (exception == null) {
                    // 没有异常信息时不做过滤，照常回调错误
                } else if (exception instanceof StreamResetException) {
                    StreamResetException streamResetException = (StreamResetException) exception;
                    // Unlike the other handlers, a CANCEL reset is suppressed only while
                    // NetworkReceiver reports the network available; with no network it is
                    // reported as an error.
                    if (streamResetException.errorCode == ErrorCode.CANCEL && NetworkReceiver.getInstance().isAvailable()) {
                        //过滤掉框架主动cancel的请求
                        return;
                    }
                }

                ResultException ex = ResultException.createResultException(response);
                // 如果重试操作成功，不再执行回调
                if (!autoRetryRequest(ex, request, isHttps, this) && callBack != null) {
                    callBack.onError(ex.getToastCode(), ex);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callBack != null) {
                    callBack.onFinish();
                }
            }

            @Override
            public void onStart(Request<File, ? extends Request> request) {
                super.onStart(request);
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(Response<File> response) {
                if (callBack != null) {
                    // The caller receives the absolute path of the saved file rather than its
                    // contents.
                    callBack.onSuccess(response.body().getAbsolutePath());
                }
            }

        });
    }

    @Override
    public void cancelTag(@NonNull Object tag) {
        // Requests may run on either ConfigManager client, so the tag is cancelled on both; a
        // client that is null is skipped.
        OkHttpClient okHttpClient = ConfigManager.getInstance().getOkHttpClient();
        OkHttpClient https = ConfigManager.getInstance().getOkHttpsClient();
        if (https != null) {
            OkGo.cancelTag(https, tag);
        }
        if (okHttpClient != null) {
            OkGo.cancelTag(okHttpClient, tag);
        }
    }

    @Override
    public void cancelAll() {
        // Cancels every call on both ConfigManager clients, skipping any that is null.
        OkHttpClient okHttpClient = ConfigManager.getInstance().getOkHttpClient();
        OkHttpClient https = ConfigManager.getInstance().getOkHttpsClient();
        if (https != null) {
            OkGo.cancelAll(https);
        }
        if (okHttpClient != null) {
            OkGo.cancelAll(okHttpClient);
        }
    }

    @Override
    public void clearCache() {
        // Clears OkGo's cache storage for all requests, not only those made through this instance.
        CacheManager.getInstance().clear();
    }

    @Override
    public void release() {
        // Releases the shared ConfigManager singleton, which affects every wrapper using it.
        ConfigManager.getInstance().release();
    }

}
