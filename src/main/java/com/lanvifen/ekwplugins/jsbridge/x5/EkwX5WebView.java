/*
 * A Tencent X5 WebView that implements the bridge interface. initial() configures the settings,
 * and addJsInterface exposes an EkwJsInterface to the page under a chosen name. The send methods
 * push events into the page by loading javascript: URLs, but only on the main thread; calls from
 * other threads are dropped silently. setWebViewListener installs the inner web and chrome
 * clients, which forward page lifecycle events, and after each finished page the body HTML goes
 * back through showSource. Request interception reads the fields set by setLocalData and
 * setLanInfo. It first tries to serve files from a local directory, then a LAN fetch, then normal
 * loading.
 */
package com.lanvifen.ekwplugins.jsbridge.x5;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.jsbridge.EkwWebViewBase;
import com.lanvifen.ekwplugins.jsbridge.EkwWebViewListener;
import com.lanvifen.ekwplugins.utils.EkwCallBack;
import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.ekwplugins.utils.LogUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * X5 WebView实现类，供桥接使用
 */
public class EkwX5WebView extends WebView implements EkwWebViewBase {
    private static final String TAG = "EkwX5WebView";
    private static final String X5_CACHE_PATH = "/app_webview";
    /**
     * Created with the view so addJsInterface can register it; its event handle is attached later.
     */
    private EkwJsInterface mInterface = new EkwJsInterface();
    /**
     * Set by addJsInterface; onPageFinished only posts the body HTML back when this is non-empty.
     */
    private String mJsName;
    private WebSettings mSetting;
    private EkwWebViewListener mListener;
    /**
     * Local substitution in shouldInterceptRequest runs only when both this and mLocalResPath are
     * non-empty.
     */
    private String mLocalDomain;
    private String mLocalResPath;
    private Context mCtx;

    private String lanIp;
    /**
     * Passed with lanIp to LANHelper.getLanUrl when building the LAN address of each request.
     */
    private Map<String, String> resParams;

    public EkwX5WebView(Context context) {
        super(context);
        this.mCtx = context;
        // initial() reads mCtx for the cache paths, so mCtx must be assigned first in every
        // constructor.
        initial();
    }

    public EkwX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
        initial();
    }

    public EkwX5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mCtx = context;
        initial();
    }

    private void initial() {
        mSetting = getSettings();
        mSetting.setJavaScriptEnabled(true);//设置能够执行JS脚本
        mSetting.setUseWideViewPort(true);//设置此属性，任意比例缩放
        mSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        mSetting.setDatabaseEnabled(true);
        mSetting.setAppCacheEnabled(true);
        mSetting.setDomStorageEnabled(true);
        mSetting.setSavePassword(false);
        mSetting.setAllowFileAccess(false);
        // Database and app cache share one folder beside the cache dir, e.g. cache dir
        // /data/data/pkg/cache gives /data/data/pkg/app_webview.
        mSetting.setDatabasePath(mCtx.getCacheDir().getParent() + X5_CACHE_PATH);
        mSetting.setAppCachePath(mCtx.getCacheDir().getParent() + X5_CACHE_PATH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 1：不允许混合内容
            mSetting.setMixedContentMode(1);
        }
    }

    @Override
    public View getWebView() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void addJsInterface(String jsName, EkwJsBridge.EkwLocalEventHandle eventHandle) {
        super.addJavascriptInterface(mInterface, jsName);
        mJsName = jsName;
        mInterface.setEventHandle(eventHandle);
    }

    @Override
    public void loadURL(String url) {
        // Off the main thread the URL is neither loaded nor reported.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(url);
            // onLoadStart fires only for page URLs: javascript: URLs and strings of length 0 or 1
            // are skipped, so the scripts from send and onPageFinished never trigger it.
            if (url != null && !url.startsWith("javascript") && url.length() > 1) {
                if (mListener != null) {
                    mListener.onLoadStart(this, url);
                }
            }
        }
    }

    @Override
    public void loadURL(String url, Map<String, String> header) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(url, header);
            if (url != null && !url.startsWith("javascript") && url.length() > 1) {
                if (mListener != null) {
                    mListener.onLoadStart(this, url);
                }
            }
        }
    }

    @Override
    public void loadData(String html) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Unlike loadURL, this does not notify the listener.
            loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /**
     * 向JS发送事件及数据，数据为JSON时按对象传入
     */
    @Override
    public void send(String event, String value) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        // A value that parses as a JSON object is inlined as an object literal; any other value is
        // passed as a quoted string. E.g. value {"a":1} gives toJsEvent('e',{"a":1}) and value abc
        // gives toJsEvent('e','abc').
        boolean json = false;
        try {
            new JSONObject(value);
            json = true;
        } catch (JSONException ignored) {
        }
        String js = "javascript:bridgeClass.toJsEvent('%s','%s');";
        if (json) {
            js = "javascript:bridgeClass.toJsEvent('%s',%s);";
        }
        // Single quotes become &#39; so a quote in the value does not end the '...' literal early;
        // this also applies to JSON values, after the check.
        value = value.replaceAll("'", "&#39;");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            String format = String.format(js, event, value);
            loadUrl(format);
        }
    }

    /**
     * 向JS发送不带数据的事件
     */
    @Override
    public void send(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        String js = "javascript:bridgeClass.toJsEvent('%s');";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(String.format(js, event), null);
        }
    }

    /**
     * 向JS发送事件，发送后回调callBack
     */
    @Override
    public void send(String event, String value, EkwCallBack callBack) {
        // callBack receives the event name right after send returns, even when send dropped the
        // event because it ran off the main thread.
        send(event, value);
        if (callBack != null) {
            callBack.callBack(event);
        }
    }

    /**
     * 直接执行传入的JS语句
     */
    @Override
    public void sendWindow(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The string goes to loadUrl unchanged: no javascript: prefix is added and nothing is
            // escaped.
            loadUrl(event, null);
        }
    }

    @Override
    public void reload() {
        super.reload();
        // The URL is read after the reload request and filtered like in loadURL before the
        // listener is told.
        String url = getUrl();
        if (url != null && !url.startsWith("javascript") && url.length() > 1) {
            if (mListener != null) {
                mListener.onLoadStart(this, url);
            }
        }
    }

    @Override
    public boolean back() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public WebSettings getWebSettings() {
        return mSetting;
    }

    @Override
    public void clearData() {
        // Only stops the current load; caches, storage and history are left as they are.
        this.stopLoading();
    }

    @Override
    public void onDestroy() {
        super.destroy();
    }

    @Override
    public void stopLoad() {
        super.stopLoading();
    }

    @Override
    public boolean canGoBack() {
        return super.canGoBack();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public String getUserAgent() {
        return mSetting.getUserAgentString();
    }

    @Override
    public void setLocalData(String localDomain, String resPath) {
        //考虑是否有末尾/，统一处理，便于后续的字符串截取
        if (resPath != null && resPath.endsWith("/")) {
            // Removes one trailing slash, e.g. "/sdcard/res/" becomes "/sdcard/res", so a subPath
            // that starts with "/" joins without a doubled slash.
            resPath = resPath.substring(0, resPath.length() - 1);
        }
        mLocalDomain = localDomain;
        mLocalResPath = resPath;
    }

    @Override
    public void setWebViewListener(EkwWebViewListener listener) {
        // The white background is set each time a listener is installed.
        setBackgroundColor(Color.parseColor("#ffffff"));
        // The listener goes to both clients and is also kept in mListener for loadURL and reload
        // notifications; with a null listener the clients are still installed but forward nothing.
        setWebViewClient(new EkwInnerClient(listener));
        setWebChromeClient(new EkwInnerChromeClient(listener));
        mListener = listener;
    }

    @Override
    public void setLanInfo(String lanIp, Map<String, String> resParams) {
        this.lanIp = lanIp;
        this.resParams = resParams;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. A separator is appended so a sibling such as /res2 does not match base /res. E.g. base
     * /data/res with file /data/res/../x resolves to /data/x and gives false. An IOException also
     * gives false.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Forwards progress and titles to the listener, swaps this WebView for a full-screen custom
     * view and back, and shows page alerts as native dialogs.
     */
    private class EkwInnerChromeClient extends com.tencent.smtt.sdk.WebChromeClient {
        private EkwWebViewListener mLs;
        private View mVideoView;
        private View mNormalView;

        public EkwInnerChromeClient(EkwWebViewListener listener) {
            this.mLs = listener;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            if (mLs != null) {
                mLs.onProgressChanged(webView, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (mLs != null) {
                mLs.onReceiveTitle(webView, title);
            }
        }

        private IX5WebChromeClient.CustomViewCallback mCallback;

        @Override
        public void onShowCustomView(View view, com.tencent.smtt.export.external.interfaces.IX5WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            LogUtils.d(TAG, "onShowCustomView--->> view=" + view + " CustomViewCallback=" + callback);

            final View webView = EkwX5WebView.this;
            // The custom view takes the WebView's place in the same parent (added at the end, not
            // at the old index); both views and the callback are kept so onHideCustomView can undo
            // the swap.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            parent.addView(view);
            mVideoView = view;
            mNormalView = webView;
            mCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            LogUtils.d(TAG, "--->>onHideCustomView");

            // X5 is told the custom view is gone before the layout is restored; clearing the
            // callback keeps it from firing twice.
            if (mCallback != null) {
                mCallback.onCustomViewHidden();
                mCallback = null;
            }

            if (mVideoView != null) {
                // The WebView is put back into whatever parent now holds the custom view.
                ViewGroup parent = (ViewGroup) mVideoView.getParent();
                parent.removeView(mVideoView);
                parent.addView(mNormalView);
                mVideoView = null;
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final com.tencent.smtt.export.external.interfaces.JsResult result) {
            // The dialog cannot be cancelled, so "ok" is its only exit and always confirms the
            // result. Returning true marks the alert as handled by this dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mCtx)
                    .setTitle("alert")
                    .setMessage(message)
                    .setPositiveButton("ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            });
            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }
    }

    private class EkwInnerClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            //非正式包（meta-data RELEASE为0）忽略证书错误继续加载，未配置时按正式包处理
            if (null == mCtx) {
                return;
            }
            // Release mode is read from the application meta-data key RELEASE.
            String pkgName = mCtx.getPackageName();
            PackageManager pm = mCtx.getPackageManager();
            try {
                // Missing meta-data or a missing key counts as 1; only an explicit 0 proceeds past
                // the SSL error. Every other value, or an unknown package, gets the default
                // handling.
                Bundle metaData = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData;
                int release = metaData == null ? 1 : metaData.getInt("RELEASE", 1);
                if (release == 0) {
                    sslErrorHandler.proceed();
                } else {
                    super.onReceivedSslError(webView, sslErrorHandler, sslError);
                }
            } catch (PackageManager.NameNotFoundException e) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        }

        private EkwWebViewListener mLs;

        public EkwInnerClient(EkwWebViewListener listener) {
            this.mLs = listener;
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            //脱离网络执行原生内置资源替换逻辑，减少不必要操作
            if (!TextUtils.isEmpty(mLocalDomain) && !TextUtils.isEmpty(mLocalResPath)) {
                LogUtils.d(TAG, "shouldInterceptRequest: realUrl--->>" + url);
                //将CDN资源替换成本地资源
                try {
                    if (url.contains(mLocalDomain)) {
                        String subPath = url.substring(url.indexOf(mLocalDomain) + mLocalDomain.length(), url.contains("?") ? url.indexOf("?") : url.length());
                        LogUtils.d(TAG, "shouldInterceptRequest: subPath--->>" + subPath);
                        String localPath = mLocalResPath + subPath;
                        LogUtils.d(TAG, "shouldInterceptRequest: localPath--->>" + localPath);
                        File file = new File(localPath);
                        // A file is served only if it resolves inside the resource directory and
                        // exists; the MIME type is left empty.
                        if (isInsideDir(mLocalResPath, file) && file.exists()) {
                            LogUtils.d(TAG, "shouldInterceptRequest: replace success--->>" + localPath);
                            return new WebResourceResponse("", "utf-8", new FileInputStream(file));
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // Reached on every miss or caught exception; the request then goes on to the LAN
                // step or to normal loading.
                LogUtils.d(TAG, "shouldInterceptRequest: local replace failed--->>" + url);
            }

            // The LAN route is tried only when LANHelper accepts lanIp as valid.
            if (LANHelper.checkIpValid(lanIp)) {
                //激活了局域网添加，通过局域网访问
                try {
                    // Uses a 5 second connect timeout. Only HTTP 200 is served, with the server's
                    // content type and the open stream handed to X5; other codes disconnect and
                    // fall through to normal loading.
                    String lanUrl = LANHelper.getLanUrl(url, lanIp, resParams);
                    URL netUrl = new URL(lanUrl);
                    HttpURLConnection conn = (HttpURLConnection) netUrl.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream stream = conn.getInputStream();
                        String mimeType = conn.getContentType();
                        return new WebResourceResponse(mimeType, "utf-8", stream);
                    }
                    conn.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "shouldInterceptRequest: lan intercept failed===>" + url);
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            // No hit-test result, or an unknown type, means the navigation was not a user tap;
            // returning false lets the WebView follow it itself.
            if (hitTestResult == null || hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {//非用户点击触发，视为重定向
                Log.w(TAG, "shouldOverrideUrlLoading: --->>重定向");
                return false;
            }
            // For a tapped link the URL is loaded into this WebView directly, and true marks the
            // navigation as handled.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (null != mLs) {
                mLs.onPageFinished(view, url);
                // Runs only with a listener and a registered JS name. The body HTML goes to
                // EkwJsInterface.showSource, and sending it through loadURL keeps onLoadStart from
                // firing for this script.
                if (!TextUtils.isEmpty(mJsName)) {
                    //将页面body内容回传给showSource解析
                    String js = "javascript:window.%s.showSource(document.getElementsByTagName('body')[0].innerHTML);";
                    loadURL(String.format(js, mJsName));
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            super.onPageStarted(view, url, icon);
            if (null != mLs) {
                mLs.onPageStarted(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (null != mLs) {
                mLs.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }
}
