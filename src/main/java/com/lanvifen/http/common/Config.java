/*
 * Holds the settings for an OkHttp-based client: timeouts, HTTPS and certificate options, DNS,
 * headers and params, retry count, logging, cache mode and time, interceptors, event listener and
 * GZIP. Config has no setters and can only be made through the nested Builder, whose setters each
 * return the builder for chaining, and build() copies every builder field into a new Config. The
 * constructor substitutes DefaultHttpsChecker when no checker was set, and getParams turns a
 * missing params map into an empty one; other unset values reach callers as the builder's defaults
 * or null.
 */
package com.lanvifen.http.common;

import com.lanvifen.http.common.imp.DefaultHttpsChecker;
import com.lanvifen.http.common.interfaces.HttpsChecker;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;

import okhttp3.EventListener;
import okhttp3.Interceptor;

public class Config {
    /**
     * Builder default for cacheTime, so a Config built without setCacheTime carries -1 rather than
     * a duration.
     */
    public static final long CACHE_NEVER_EXPIRE = -1;//永久缓存
    public static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Combined with DEFAULT_TIME_UNIT this gives 30 seconds as the builder default for the
     * connect, read and write timeouts.
     */
    public static final int DEFAULT_TIMEOUT = 30;
    public static final int MAX_RETRY = 2;
    /**
     * This initializer is always overwritten by the constructor with the builder's tag, which has
     * the same default, so setLogTag(null) yields a null tag.
     */
    private String logTag = "OkHttp";
    private long cacheTime;
    private boolean enableDns;
    private boolean enableHttps;
    private long connectTimeout;
    private TimeUnit connectTimeoutUnit;
    private long writeTimeout;
    /**
     * Same map object the builder held, not a copy, so changes made to it after build() are seen
     * through getHeaders.
     */
    private Map<String, String> headers;
    private Map<String, String> params;
    private CacheMode cacheMode;
    private String folder;
    private TimeUnit writeTimeoutUnit;
    private long readTimeout;
    private TimeUnit readTimeoutUnit;
    private InputStream cerInputStream;
    private int retryCount;
    private Level logLevel;
    private boolean logEnable;
    private boolean enableSkipHttps;
    private HostnameVerifier hostnameVerifier;
    private HttpsChecker httpsChecker;
    private List<Interceptor> interceptorList;
    private List<Interceptor> networkInterceptorList;
    private EventListener.Factory eventListenerFactory;
    private boolean enableGZip;//启用GZIP与否

    /**
     * Reachable only through Builder.build(); it copies field by field without validation, so
     * negative timeouts or null units pass through unchanged.
     */
    private Config(Builder build) {
        connectTimeout = build.connectTimeout;
        connectTimeoutUnit = build.connectTimeoutUnit;
        readTimeout = build.readTimeout;
        readTimeoutUnit = build.readTimeoutUnit;
        writeTimeout = build.writeTimeout;
        writeTimeoutUnit = build.writeTimeoutUnit;
        enableHttps = build.enableHttps;
        cerInputStream = build.cerInputStream;
        enableDns = build.enableDns;
        headers = build.headers;
        params = build.params;
        retryCount = build.retryCount;
        enableSkipHttps = build.enableSkipHttps;
        logEnable = build.logEnable;
        logTag = build.logTag;
        logLevel = build.logLevel;
        cacheMode = build.cacheMode;
        cacheTime = build.cacheTime;
        folder = build.folder;
        hostnameVerifier = build.hostnameVerifier;
        httpsChecker = build.httpsChecker;
        // An unset or null checker is replaced here rather than in the builder, so such a Config
        // gets the shared DefaultHttpsChecker instance.
        if (httpsChecker == null)
            httpsChecker = DefaultHttpsChecker.getInstance();
        // Lists are shared with the builder: adding interceptors to the same builder after build()
        // also changes this Config's lists.
        interceptorList = build.interceptorList;
        networkInterceptorList = build.networkInterceptorList;
        eventListenerFactory = build.eventListenerFactory;
        enableGZip = build.enableGZip;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public InputStream getCerInputStream() {
        return cerInputStream;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public TimeUnit getConnectTimeoutUnit() {
        return connectTimeoutUnit;
    }

    public EventListener.Factory getEventListenerFactory() {
        return eventListenerFactory;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * Unlike getParams, returns null when no headers were set.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public HttpsChecker getHttpsChecker() {
        return httpsChecker;
    }

    /**
     * Null if addInterceptor was never called; an empty list if it was only ever called with null.
     */
    public List<Interceptor> getInterceptorList() {
        return interceptorList;
    }

    public Level getLogLevel() {
        return logLevel;
    }

    public String getLogTag() {
        return logTag;
    }

    public List<Interceptor> getNetworkInterceptorList() {
        return networkInterceptorList;
    }

    /**
     * A null params map becomes a fresh empty HashMap on each call, so callers can iterate without
     * a null check, but entries put into that returned map are not kept.
     */
    public Map<String, String> getParams() {
        return params == null ? new HashMap<>() : params;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public TimeUnit getReadTimeoutUnit() {
        return readTimeoutUnit;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public TimeUnit getWriteTimeoutUnit() {
        return writeTimeoutUnit;
    }

    public boolean isEnableDns() {
        return enableDns;
    }

    public boolean isEnableGZip() {
        return enableGZip;
    }

    public boolean isEnableHttps() {
        return enableHttps;
    }

    public boolean isEnableSkipHttps() {
        return enableSkipHttps;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    /**
     * Starts with 30-second timeouts, NO_CACHE, a never-expiring cache time, WARNING log level,
     * logging off and retryCount 0; setters may be called in any order and repeated, the last call
     * winning.
     */
    public static class Builder {
        private long connectTimeout = DEFAULT_TIMEOUT;
        private TimeUnit connectTimeoutUnit = DEFAULT_TIME_UNIT;
        private long readTimeout = DEFAULT_TIMEOUT;
        private TimeUnit readTimeoutUnit = DEFAULT_TIME_UNIT;
        private long writeTimeout = DEFAULT_TIMEOUT;
        private TimeUnit writeTimeoutUnit = DEFAULT_TIME_UNIT;
        private boolean enableHttps;
        private InputStream cerInputStream;
        private boolean enableDns;
        private Map<String, String> headers;
        private Map<String, String> params;
        private int retryCount;
        private boolean enableSkipHttps;
        private boolean logEnable;
        private String logTag = "OkHttp";
        private Level logLevel = Level.WARNING;
        private CacheMode cacheMode = CacheMode.NO_CACHE;
        private long cacheTime = Config.CACHE_NEVER_EXPIRE;
        private String folder;
        private HostnameVerifier hostnameVerifier;
        private HttpsChecker httpsChecker;
        private List<Interceptor> interceptorList;
        private List<Interceptor> networkInterceptorList;
        private EventListener.Factory eventListenerFactory;
        private boolean enableGZip;//是否启用GZIP

        public Builder() {
        }

        /**
         * Creates the list on the first call even when the argument is null, then skips null
         * entries; interceptors keep insertion order and duplicates are kept.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptorList == null) {
                interceptorList = new ArrayList<>();
            }
            if (interceptor != null) {
                interceptorList.add(interceptor);
            }
            return this;
        }

        /**
         * Same lazy creation and null skipping as addInterceptor, but into a separate list so the
         * two kinds stay apart.
         */
        public Builder addNetworkInterceptor(Interceptor interceptor) {
            if (networkInterceptorList == null) {
                networkInterceptorList = new ArrayList<>();
            }
            if (interceptor != null) {
                networkInterceptorList.add(interceptor);
            }
            return this;
        }

        /**
         * Each call makes a new Config, but all of them share this builder's headers, params and
         * interceptor lists.
         */
        public Config build() {
            return new Config(this);
        }

        public Builder connectTimeout(long time, TimeUnit unit) {
            connectTimeout = time;
            connectTimeoutUnit = unit;
            return this;
        }

        public Builder eventListenerFactory(EventListener.Factory eventListenerFactory) {
            this.eventListenerFactory = eventListenerFactory;
            return this;
        }

        public Builder readTimeout(long time, TimeUnit unit) {
            readTimeout = time;
            readTimeoutUnit = unit;
            return this;
        }

        public Builder setCacheMode(CacheMode cacheMode) {
            this.cacheMode = cacheMode;
            return this;
        }

        public Builder setCacheTime(long cacheTime) {
            this.cacheTime = cacheTime;
            return this;
        }

        public Builder setCerInputStream(InputStream cerInputStream) {
            this.cerInputStream = cerInputStream;
            return this;
        }

        public Builder setEnableDns(boolean enableDns) {
            this.enableDns = enableDns;
            return this;
        }

        public Builder setEnableGZip(boolean enableGZip) {
            this.enableGZip = enableGZip;
            return this;
        }

        public Builder setEnableHttps(boolean enableHttps) {
            this.enableHttps = enableHttps;
            return this;
        }

        public Builder setEnableSkipHttps(boolean enableSkipHttps) {
            this.enableSkipHttps = enableSkipHttps;
            return this;
        }

        public Builder setFolder(String folder) {
            this.folder = folder;
            return this;
        }

        /**
         * Keeps the reference and replaces any earlier map instead of merging with it; setParams
         * behaves the same way.
         */
        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public Builder setHttpsChecker(HttpsChecker httpsChecker) {
            this.httpsChecker = httpsChecker;
            return this;
        }

        public Builder setLogEnable(boolean logEnable) {
            this.logEnable = logEnable;
            return this;
        }

        public Builder setLogLevel(Level logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * Sets all three pairs through their own setters, so order matters: timeout(10, SECONDS)
         * then readTimeout(60, SECONDS) leaves connect and write at 10 and read at 60, while the
         * reverse order leaves all three at 10.
         */
        public Builder timeout(long time, TimeUnit unit) {
            connectTimeout(time, unit);
            readTimeout(time, unit);
            writeTimeout(time, unit);
            return this;
        }

        public Builder writeTimeout(long time, TimeUnit unit) {
            writeTimeout = time;
            writeTimeoutUnit = unit;
            return this;
        }
    }
}
