/*
 * Holds the process-wide HTTP setup: init stores the Config and context, builds a plain OkHttp
 * client and, when HTTPS is enabled, a second client with an SSL factory built from the configured
 * certificate stream. checkOkHttpClient then attaches one of these clients to an OkGo request,
 * asking the Config's HttpsChecker whether to use HTTPS and honouring a static skip flag. init
 * must run before checkOkHttpClient, because that method reads config and httpsChecker without
 * null checks. release passes cleanup to the network interceptor.
 */
package com.lanvifen.http.okgoclient;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvifen.http.common.CacheMode;
import com.lanvifen.http.common.Config;
import com.lanvifen.http.common.interfaces.HttpsChecker;
import com.lanvifen.http.okgoclient.dns.PodDns;
import com.lanvifen.http.okgoclient.interceptor.ErrorInterceptor;
import com.lanvifen.http.okgoclient.interceptor.GZipRequestInterceptor;
import com.lanvifen.http.okgoclient.interceptor.NetworkInterceptor;

import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.request.base.Request;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class ConfigManager {
    private Config config;
    private Context context;
    private OkHttpClient okHttpClient;
    private OkHttpClient okHttpsClient;
    private NetworkInterceptor networkInterceptor;
    /**
     * Static, so the skip state belongs to the class rather than to the single instance; it starts
     * false and is changed by skipHttps or setSkipHttps.
     */
    private static boolean skipHttps = false;
    private HttpsChecker httpsChecker;

    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static final ConfigManager ourInstance = new ConfigManager();

    private ConfigManager() {
    }

    /**
     * Called once per client in init, so the plain and HTTPS clients get separate builders with
     * the same timeouts, HTTP/1.1 only, and either PodDns or the system DNS.
     */
    private OkHttpClient.Builder createOkHttpClientBuilder(@Nullable Config config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), config.getConnectTimeoutUnit())
                .readTimeout(config.getReadTimeout(), config.getReadTimeoutUnit())
                .writeTimeout(config.getWriteTimeout(), config.getWriteTimeoutUnit())
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .dns(config.isEnableDns() ? PodDns.INSTANCE : Dns.SYSTEM);
        // log相关 - 软件栈 → log → gzip → Network
        if(config.isLogEnable()) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(config.getLogTag());
            interceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
            interceptor.setColorLevel(config.getLogLevel());
            builder.addInterceptor(interceptor);
        }
        // 2. 添加GZip压缩
        if(config.isEnableGZip())
            builder.addInterceptor(new GZipRequestInterceptor());
        // 3. 添加其他拦截器
        builder.addInterceptor(networkInterceptor);
        // Application interceptors run in the order added: logging, GZip, network, error, then any
        // from the config, so custom ones see the request last and the response first.
        builder.addInterceptor(new ErrorInterceptor());
        List<Interceptor> interceptors = config.getInterceptorList();
        if(interceptors != null && !interceptors.isEmpty()){
            for(Interceptor interceptor : interceptors)
                builder.addInterceptor(interceptor);
        }
        // These run as network interceptors, once for each request sent, redirects included.
        List<Interceptor> networkInterceptors = config.getNetworkInterceptorList();
        if(networkInterceptors != null && !networkInterceptors.isEmpty()){
            for(Interceptor interceptor : networkInterceptors)
                builder.addNetworkInterceptor(interceptor);
        }
        // The hostname verifier and event listener factory are applied only when set, leaving
        // OkHttp's defaults otherwise.
        if(config.getHostnameVerifier() != null)
            builder.hostnameVerifier(config.getHostnameVerifier());

        if(config.getEventListenerFactory() != null)
            builder.eventListenerFactory(config.getEventListenerFactory());
        return builder;
    }

    /**
     * Retries Config.MAX_RETRY times, uses no cache, logs at WARNING, enables the custom DNS and
     * logging, and downloads into the app's external "download" directory.
     */
    public static Config getDefaultConfig(Context context) {
        return new Config.Builder()
                .setRetryCount(Config.MAX_RETRY)
                .setCacheMode(CacheMode.NO_CACHE)
                .setLogLevel(Level.WARNING)
                .setEnableDns(true)
                .setLogEnable(true)
                .setFolder(context.getExternalFilesDir("download").getAbsolutePath())
                .build();
    }

    public static ConfigManager getInstance() {
        return ourInstance;
    }

    /**
     * Returns false and leaves the request untouched when HTTPS is disabled; otherwise passes the
     * client matching the checker's answer to request.client and returns that answer.
     */
    public boolean checkOkHttpClient(@NonNull Request request, boolean isConfigHttp) {
        // With HTTPS disabled, okHttpsClient was never built, so the request keeps its own client
        // and false is returned.
        if (!config.isEnableHttps()) {
            return false;
        }
        boolean skipHttps = false;
        // Skipping applies only when the config permits it and the static flag is set; the local
        // variable shadows the static field.
        if (config.isEnableSkipHttps() && ConfigManager.skipHttps) {
            skipHttps = true;
        }
        boolean isHttps = httpsChecker.isHttps(isConfigHttp, skipHttps, request.getUrl());
        // For example, with HTTPS enabled, isConfigHttp true and no skip, DefaultHttpsChecker
        // returns true and the request gets okHttpsClient.
        request.client(isHttps ? okHttpsClient : okHttpClient);
        return isHttps;
    }

    public Config getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public OkHttpClient getOkHttpsClient() {
        return okHttpsClient;
    }

    public void init(Context context, @NonNull Config config) {
        this.context = context;
        this.config = config;
        httpsChecker = config.getHttpsChecker();
        // Created before the builders because createOkHttpClientBuilder adds this field; both
        // clients share the same instance.
        networkInterceptor = new NetworkInterceptor(context);

        okHttpClient = createOkHttpClientBuilder(config).build();

        // 是否是https校验
        if (config.isEnableHttps()) {
            // The certificate stream from the config feeds OkGo's HttpsUtils, whose socket factory
            // and trust manager go only into the second client.
            HttpsUtils.SSLParams https = HttpsUtils.getSslSocketFactory(config.getCerInputStream());
            okHttpsClient = createOkHttpClientBuilder(config).sslSocketFactory(https.sSLSocketFactory, https.trustManager).build();
        }
    }

    /**
     * 如果开启了跳过https，那么默认就会跳过https
     */
    public static void skipHttps() {
        ConfigManager instance = getInstance();
        if (instance == null) {
            return;
        }
        // Before init the config is null, so calling this early, or with skipping disabled, leaves
        // the flag unchanged.
        if (instance.getConfig() == null || !instance.getConfig().isEnableSkipHttps()) {
           return;
        }
        instance.setSkipHttps(true);
    }

    public boolean isSkipHttps() {
        return skipHttps;
    }

    /**
     * Writes the static field directly, without the isEnableSkipHttps check that skipHttps
     * applies; checkOkHttpClient still requires that config flag before skipping.
     */
    public void setSkipHttps(boolean skipHttps) {
        ConfigManager.skipHttps = skipHttps;
    }

    public void release(){
        // Does nothing if init never ran, since networkInterceptor is then null.
        if (networkInterceptor != null)
            networkInterceptor.release();
    }

}
