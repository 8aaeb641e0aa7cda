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

import f.e.a.a;
import f.e.a.d.b;
import f.e.a.d.c_2;
import f.e.a.k.f.d_2;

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
    private Config config;
    private ConfigManager configManager;

    public OkGoWrapper(@NonNull Application application) {
        this(application, ConfigManager.getDefaultConfig(application));
    }

    public OkGoWrapper(@NonNull Application application, @Nullable Config config) {
        Utils.checkNotNull(application, "application must not be null");
        if (config == null) {
            config = ConfigManager.getDefaultConfig(application);
        }
        this.application = application;
        this.config = config;

        this.configManager = ConfigManager.getInstance();
        this.configManager.init(application, config);
        initOkGo(config);
    }

    private void addHeaders(d_2 request, Map<String, String> httpHeaders) {
        if (httpHeaders != null && !httpHeaders.isEmpty()) {
            for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
                request.w(entry.getKey(), entry.getValue());
            }
        }
    }

    private void packageParams(d_2 request, Map<String, Object> params) {
        request.F(config.getParams());

        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String name = entry.getKey();
                Object value = entry.getValue();
                if (value == null) {
                    continue;// 跳过 null值
                }

                if (value instanceof String) {
                    request.D(name, (String) value);
                } else if (value instanceof Boolean) {
                    request.E(name, (Boolean) value);
                } else if (value instanceof Integer) {
                    request.B(name, (int) value);
                } else if (value instanceof Float) {
                    request.A(name, (float) value);
                } else if (value instanceof Double) {
                    request.z(name, (double) value);
                } else if (value instanceof Long) {
                    request.C(name, (long) value);
                } else if (value instanceof Character) {
                    request.y(name, (char) value);
                } else if (value instanceof File) {
                    if (request instanceof f.e.a.k.f.a){
                        f.e.a.k.f.a bodyRequest = (f.e.a.k.f.a) request;
                        bodyRequest.J(name, (File) value);
                    }
                }
            }
        }

    }

    private void addParams(d_2 request, Map<String, String> params) {
        request.F(config.getParams());

        if (params != null && !params.isEmpty()) {
            request.F(params, true);
        }
    }

    /**
     * 处理回调函数，注入自动重试逻辑
     *
     * @param request  对应的请求
     * @param isHttps  是否需要Https
     * @param callBack 外部的回调方法
     */
    private void handleCallBack(final @NonNull d_2 request, final boolean isHttps, final @Nullable CallBack callBack) {
        request.h(new f.e.a.d.d_2() {

            @Override
            public void onCacheSuccess(f.e.a.j.d_2<String> response) {
                super.onCacheSuccess(response);

                if (callBack != null) {
                    callBack.onCacheSuccess(response.a());
                }
            }


            @Override
            public void onError(f.e.a.j.d_2<String> response) {
                super.onError(response);

                Throwable exception = response.d();
                if (exception == null) {
                    // 没有异常信息时不做过滤，照常回调错误
                } else if (exception instanceof StreamResetException) {
                    StreamResetException streamResetException = (StreamResetException) exception;
                    if (streamResetException.errorCode == ErrorCode.CANCEL) {
                        // 过滤掉框架主动cancel的请求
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
            public void onStart(d_2<String, ? extends d_2> request) {
                super.onStart(request);
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(f.e.a.j.d_2<String> response) {
                if (callBack != null) {
                    callBack.onSuccess(response.a());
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
    private f.e.a.c.b covert(CacheMode cacheMode) {
        if (cacheMode == null) {
            return null;
        }

        f.e.a.c.b cacheModeNew = null;
        switch (cacheMode) {
            case DEFAULT:
                cacheModeNew = f.e.a.c.b.DEFAULT;
                break;

            case NO_CACHE:
                cacheModeNew = f.e.a.c.b.NO_CACHE;
                break;

            case IF_NONE_CACHE_REQUEST:
                cacheModeNew = f.e.a.c.b.IF_NONE_CACHE_REQUEST;
                break;

            case FIRST_CACHE_THEN_REQUEST:
                cacheModeNew = f.e.a.c.b.FIRST_CACHE_THEN_REQUEST;
                break;

            case REQUEST_FAILED_READ_CACHE:
                cacheModeNew = f.e.a.c.b.REQUEST_FAILED_READ_CACHE;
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
        a okGoUtil = a.l();
        // 必须调用初始化
        okGoUtil.p(application);
        // 设置全局缓存过期时间
        okGoUtil.t(config.getCacheTime());
        // 设置全局的请求重试次数
        okGoUtil.v(config.getRetryCount());
        // 添加默认的头信息
        Map<String, String> httpHeaders = config.getHeaders();
        if (httpHeaders != null && !httpHeaders.isEmpty()) {
            f.e.a.j.a headers = new f.e.a.j.a();
            for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
                headers.l(entry.getKey(), entry.getValue());
            }
            okGoUtil.a(headers);
        }

        // 是否开启调试
        f.e.a.l.d_2.b(false);

        // 缓存的全局模式
        f.e.a.c.b okGoCacheMode = covert(config.getCacheMode());
        if (okGoCacheMode != null) {
            okGoUtil.s(okGoCacheMode);
        }

        if (!config.isEnableHttps()) {
            //设置自定义的OkHttpClient
            okGoUtil.u(ConfigManager.getInstance().getOkHttpClient());
        }
    }

    private boolean autoRetryRequest(ResultException ex, d_2 request, boolean isHttps, b callback) {
        if (ex != null && isHttps) {
            int code = ex.getToastCode();
            if (code >= 1100 && code < 1200) {
                if (config.isEnableSkipHttps()) {
                    configManager.setSkipHttps(true);
                    // 如果重试操作成功，不再执行回调
                    if (!configManager.checkOkHttpClient(request, true)) {
                        request.h(callback);
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @Override
    public void get(@NonNull String url, @Nullable Object tag, @Nullable Map<String, String> params, boolean isHttps,
                    @Nullable CallBack callBack) {
        get(url, tag, null, params, isHttps, callBack);
    }

    @Override
    public void get(@NonNull String url, @Nullable Object tag, @Nullable Map<String, String> headers,
                    @Nullable Map<String, String> params, boolean isHttps, @Nullable CallBack callBack) {
        get(url, tag, headers, params, isHttps, null, callBack);
    }

    @Override
    public void get(String url, Object tag, Map<String, String> headers,
                    Map<String, String> params, boolean isHttps, CacheMode cacheMode, CallBack callBack) {
        d_2 request = a.e(url);
        request.G(tag);
        addHeaders(request, headers);
        addParams(request, params);
        //检查是否应该使用自定义的OkHttpClient
        configManager.checkOkHttpClient(request, isHttps);
        // 特殊判断
        f.e.a.c.b okGoCacheMode = covert(cacheMode);
        if (okGoCacheMode != null) {
            request.d(okGoCacheMode);
        }
        //处理外部回调
        handleCallBack(request, isHttps, callBack);
    }

    @Override
    public void post(@NonNull String url, @Nullable Object tag, @Nullable Map<String, String> params, boolean isHttps,
                     @Nullable CallBack callBack) {
        post(url, tag, null, params, isHttps, callBack);
    }

    @Override
    public void post(@NonNull String url, @Nullable Object tag, Map<String, String> headers,
                     @Nullable Map<String, String> params, boolean isHttps, @Nullable CallBack callBack) {
        post(url, tag, headers, params, isHttps, null, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers,
                     Map<String, String> params, boolean isHttps,
                     CacheMode cacheMode, CallBack callBack) {
        post(url, tag, headers, params, isHttps, false, cacheMode, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers,
                     Map<String, String> params, boolean isHttps, boolean repeatable,
                     CacheMode cacheMode, CallBack callBack) {
        d_2 request = a.q(url);
        request.G(tag);
        f.e.a.k.f.a r = (f.e.a.k.f.a) request;
        r.I(repeatable);
        addHeaders(request, headers);
        addParams(request, params);
        //检查是否应该使用自定义的OkHttpClient
        configManager.checkOkHttpClient(request, isHttps);
        // 特殊判断
        f.e.a.c.b okGoCacheMode = covert(cacheMode);
        if (okGoCacheMode != null) {
            request.d(okGoCacheMode);
        }
        //处理外部回调
        handleCallBack(request, isHttps, callBack);
    }

    @Override
    public void post(@NonNull String url, @Nullable Object tag, Map<String, String> headers,
                     String content, String mediaType,
                     boolean isHttps, @Nullable CallBack callBack) {
        post(url, tag, headers, content, mediaType, isHttps, null, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, String content, String mediaType,
                     boolean isHttps, CacheMode cacheMode, CallBack callBack) {
        // 初始化请求
        d_2 postRequest = a.q(url);
        postRequest.G(tag);

        f.e.a.k.d_2 request = (f.e.a.k.d_2) postRequest;
        addHeaders(request, headers);
        request.K(content, MediaType.parse(mediaType));

        //检查是否应该使用自定义的OkHttpClient
        configManager.checkOkHttpClient(request, isHttps);
        // 特殊判断
        f.e.a.c.b okGoCacheMode = covert(cacheMode);
        if (okGoCacheMode != null) {
            request.d(okGoCacheMode);
        }
        //处理外部回调
        handleCallBack(request, isHttps, callBack);

    }

    @Override
    public void upload(@NonNull String url, @Nullable Object tag, Map<String, String> headers,
                       @NonNull Map<String, Object> params, boolean isHttps, @Nullable ProgressCallBack callBack) {
        // 包装RequestParams
        d_2 postRequest = a.q(url);
        postRequest.d(f.e.a.c.b.NO_CACHE);
        final f.e.a.k.d_2 request = (f.e.a.k.d_2) postRequest;
        request.I(true);
        request.G(tag);

        addHeaders(request, headers);
        packageParams(request, params);//注入文件上传的参数

        //检查是否应该使用自定义的OkHttpClient
        configManager.checkOkHttpClient(request, isHttps);

        //处理外部回调，实现上主要是进度条逻辑
        request.h(new f.e.a.d.d_2() {

            @Override
            public void onFinish() {
                super.onFinish();
                if (callBack != null) {
                    callBack.onFinish();
                }
            }

            @Override
            public void onError(f.e.a.j.d_2<String> response) {
                super.onError(response);

                Throwable exception = response.d();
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
            public void onStart(d_2<String, ? extends d_2> startRequest) {
                super.onStart(startRequest);
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(f.e.a.j.d_2<String> response) {
                if (callBack != null) {
                    callBack.onSuccess(response.a());
                }
            }

            @Override
            public void uploadProgress(f.e.a.j.c_2 progress) {
                super.uploadProgress(progress);
                if (callBack != null) {
                    callBack.onProgress(progress.f_4, progress.h, progress.g);
                }
            }
        });
    }

    @Override
    public void download(@NonNull String url, @Nullable Object tag, Map<String, String> headers,
                         @Nullable String saveFolder, @Nullable String enName, boolean isHttps,
                         @Nullable ProgressCallBack callBack) {
        f.e.a.k.b request = a.e(url);
        request.d(f.e.a.c.b.NO_CACHE);
        request.G(tag);
        addHeaders(request, headers);

        //检查是否应该使用自定义的OkHttpClient
        configManager.checkOkHttpClient(request, isHttps);

        final String folder = saveFolder == null ? config.getFolder() : saveFolder;
        final String fileName = enName == null ? FileUtils.getFileNameFromUrl(url) : enName;
        final boolean HTTPS = isHttps;

        request.h(new c_2(folder, fileName) {

            @Override
            public void downloadProgress(f.e.a.j.c_2 progress) {
                super.downloadProgress(progress);
                if (callBack != null) {
                    callBack.onProgress(progress.f_4, progress.h, progress.g);
                }
            }


            @Override
            public void onError(f.e.a.j.d_2<File> response) {
                super.onError(response);

                Throwable exception = response.d();
                if (exception != null) {
                    exception.printStackTrace();
                }
                if (exception == null) {
                    // 没有异常信息时不做过滤，照常回调错误
                } else if (exception instanceof StreamResetException) {
                    StreamResetException streamResetException = (StreamResetException) exception;
                    if (streamResetException.errorCode == ErrorCode.CANCEL && NetworkReceiver.getInstance().isAvailable()) {
                        //过滤掉框架主动cancel的请求
                        return;
                    }
                }

                ResultException ex = ResultException.createResultException(response);
                // 如果重试操作成功，不再执行回调
                if (!autoRetryRequest(ex, request, HTTPS, this) && callBack != null) {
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
            public void onStart(d_2<File, ? extends d_2> request) {
                super.onStart(request);
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(f.e.a.j.d_2<File> response) {
                if (callBack != null) {
                    callBack.onSuccess(response.a().getAbsolutePath());
                }
            }

        });
    }

    @Override
    public void cancelTag(@NonNull Object tag) {
        OkHttpClient defaultOkHttpsClient = ConfigManager.getInstance().getOkHttpClient();
        OkHttpClient https = ConfigManager.getInstance().getOkHttpsClient();
        if (https != null) {
            a.c(https, tag);
        }
        if (defaultOkHttpsClient != null) {
            a.c(defaultOkHttpsClient, tag);
        }
    }

    @Override
    public void cancelAll() {
        OkHttpClient defaultOkHttpsClient = ConfigManager.getInstance().getOkHttpClient();
        OkHttpClient https = ConfigManager.getInstance().getOkHttpsClient();
        if (https != null) {
            a.b(https);
        }
        if (defaultOkHttpsClient != null) {
            a.b(defaultOkHttpsClient);
        }
    }

    @Override
    public void clearCache() {
        f.e.a.f.b.q().n();
    }

    @Override
    public void release() {
        ConfigManager.getInstance().release();
    }

}
