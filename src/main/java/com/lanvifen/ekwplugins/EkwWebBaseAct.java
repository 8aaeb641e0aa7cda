/*
 * Hosts an H5 page in an embedded web view inside an activity and lets page script drive native
 * behaviour through a JS bridge. onCreate reads intent extras (an open-view JSON plus boolean
 * flags) into mInputData and the flag fields, then calls setContentXML, initViews, initEvents,
 * setupData and loadContent in that order, since each step uses the views or data filled by the
 * one before. loadContent builds mMainUrl, creates the bridge and loads the page; bridge events
 * then reach customizedLocalEvent, which opens child views, colours the status bar, works the
 * local cache, goes back or shows the retry view. The static openView turns an open-view JSON into
 * the Intent for a child page, and lifecycle hooks tell the page when it hides, shows or comes
 * back from a child. One shared Handler runs the load timeout that stops loading and shows the
 * retry view.
 */
package com.lanvifen.ekwplugins;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvifen.ekwplugins.data.EkwColorData;
import com.lanvifen.ekwplugins.data.EkwH5CacheReqData;
import com.lanvifen.ekwplugins.data.EkwH5OpenViewData;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridgeListener;
import com.lanvifen.ekwplugins.jsbridge.EkwSimpleWebViewListener;
import com.lanvifen.ekwplugins.jsbridge.EkwWebViewBase;
import com.lanvifen.ekwplugins.utils.EkCacheManager;
import com.lanvifen.ekwplugins.utils.LogUtils;
import com.lanvifen.ekwplugins.utils.NetworkUtils;
import com.lanvifen.ekwplugins.utils.StatusBarUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

/**
 * @ClassName: EkwWebBaseAct
 * @Description: H5视图
 */
public class EkwWebBaseAct extends AppCompatActivity implements EkwJsBridgeListener {

    private static final String TAG = "EkwWebBaseAct";

    //打开视图，url字符key
    public static final String KEY_URL = "url";

    //打开视图，Json数据字符key
    public static final String KEY_OPENVIEW_DATA = "openViewJson";

    //是否全浏览器布局
    public static final String KEY_JS_TYPE = "newJsType";

    /**
     * Read into mIsAppDo; when that is false and the last load did not fail, the back key is sent
     * to the page as "goback" instead of finishing the activity.
     */
    public static final String KEY_JS_GOBACK = "newJsGobackKey";

    /**
     * Read into isOutsideUrl; when true, loadContent loads the given url as is, without appending
     * local data, uid, token or http params.
     */
    public static final String KEY_OUTSIDE_URL = "outsideUrl";

    /**
     * openView stores the inverse of the JSON's retain flag here; when true, afterOpenView
     * finishes this activity right after launching the child.
     */
    public static final String KEY_FINISH_SELF = "openViewFinish";

    /**
     * Read in onStart together with KEY_REFRESH_CALLBACK: when true and a child view was opened,
     * the page gets the refresh callback, or a full reload if no callback name was given.
     */
    public static final String KEY_JS_NEED_REFRESH = "needRefresh";

    public static final String KEY_REFRESH_CALLBACK = "refreshCallback";

    /*加载页加载超时时间*/
    public static int LOADING_TIME_OUT = 30 * 1000;

    /**
     * Null until initViews finds R.id.common_wv; most handlers check it for null because a layout
     * without that id leaves it unset.
     */
    public EkwWebViewBase mWebView;
    protected EkwJsBridge mBridge;
    /**
     * Shared by the get, set and clear cache events: the cache manager reports back through it and
     * the result is sent to the page under the callback name, so a request with a null callBack
     * gets no reply.
     */
    protected EkCacheManager.CacheCallback cacheCallback = new EkCacheManager.CacheCallback() {
        @Override
        public void handleCallback(String callBack, String resultJson) {
            LogUtils.i(TAG, "sendCacheCallback: --->> jsCallback=" + callBack + " resultJson=" + resultJson);
            if (mWebView != null && callBack != null) {
                mWebView.send(callBack, resultJson);
            }
        }
    };

    /*=================================================================*/
    /**
     * 默认打开视图类
     **/
    protected static String mBaseClassName;

    /*打开的新视图是否为外部url*/
    protected boolean isOutsideUrl;
    /*是否全浏览器布局*/
    protected boolean mAllH5Layout;
    /*是否回退到前台的标志*/
    protected boolean mIsHomeBack = false;
    /*是否端内或者H5处理返回键*/
    protected boolean mIsAppDo = true;
    /*结束当前页面*/
    protected boolean mFinishSelf;
    /*是否已经打开过一个新的activity*/
    protected boolean mHasOpenNewActivity;
    /*设置标记，加载页加载超时*/
    protected boolean mLoadingTimerStart = false;
    /*设置标记，网络不好并加载失败后显示失败页面*/
    protected boolean mPageStatus = true;
    /*标题布局*/
    protected View mTitleBarView;
    /*加载页view*/
    protected View mLoadingView;
    /*图片加载页view*/
    protected ImageView mLoadIv;
    /*加载失败view*/
    protected View mAgainLoadingView;
    /*点击加载提示文字*/
    protected TextView mAgainLoadTv;
    /*标题名称view*/
    protected TextView mTitleTv;
    /*左上角图片*/
    protected ImageView mBackIv;
    /*右上角文本*/
    protected TextView mRightTv;
    /*主页网址*/
    protected String mMainUrl;
    /*网址数据对象*/
    protected EkwH5OpenViewData mInputData;
    /*网址命令数据*/
    protected EkwJsBridge.CommonData mJsCommonData;

    /**
     * @return
     * @Title: getDefaultWebActClass
     * @Description: 获取默认的打开视图类
     */
    private static Class<?> getDefaultWebActClass() {
        // Uses the class named by mBaseClassName when it can be loaded, otherwise falls back to
        // this class, which also covers the case where no name was set.
        Class<?> defaultClass = EkwWebBaseAct.class;
        if (mBaseClassName != null) {
            try {
                defaultClass = Class.forName(mBaseClassName);
            } catch (ClassNotFoundException e) {
                defaultClass = EkwWebBaseAct.class;
            }
        }
        return defaultClass;
    }

    /**
     * @param jsonData JSON格式数据
     * @return java.lang.String
     * @Title: getOpenViewJumpName
     * @Description: 获取要打开视图的名称 jump
     */
    public static String getOpenViewJumpName(String jsonData) {
        // Parses the JSON and returns the trimmed "jump" entry of intentData, or null when
        // intentData is missing or has no such key.
        EkwH5OpenViewData openViewData = EkwJsUtils.toJsonData(jsonData, EkwH5OpenViewData.class);
        if (openViewData.intentData != null && openViewData.intentData.containsKey("jump")) {
            return openViewData.intentData.get("jump").trim();
        } else {
            return null;
        }
    }

    /**
     * @param jsonData JSON格式数据
     * @return java.lang.String
     * @Title: getOpenViewClassName
     * @Description: 获取要打开视图的名称 className_android
     */
    public static String getOpenViewClassName(String jsonData) {
        // Prefers "className_android" over "className"; e.g. intentData {"className_android":" A
        // ","className":"B"} yields "A".
        EkwH5OpenViewData openViewData = EkwJsUtils.toJsonData(jsonData, EkwH5OpenViewData.class);
        if (openViewData.intentData != null) {
            if (openViewData.intentData.containsKey("className_android")) {
                return openViewData.intentData.get("className_android").trim();
            } else if (openViewData.intentData.containsKey("className")) {
                return openViewData.intentData.get("className").trim();
            }
        }
        return null;
    }

    /*=================================================================*/

    /**
     * @Title: deleteDirRecursion
     * @Description: 递归删除文件或目录
     */
    private static void deleteDirRecursion(File file) {
        // Files are renamed to their path plus the current millisecond time and deleted under that
        // new name.
        if (file.isFile()) {
            File newFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(newFile);
            newFile.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                // Children are removed first, depth first, so the directory is empty when its own
                // delete runs.
                for (File f : files)
                    deleteDirRecursion(f);
                file.delete();
            }
        }
    }

    /**
     * @param s1
     * @return boolean
     * @Title: isStringEqual
     * @Description: 判断两个String对象内容是否相同
     */
    private static boolean isStringEqual(String s1, String s2) {
        // Null-safe, case-insensitive comparison: two nulls count as equal, exactly one null as
        // different.
        if (s1 == null && s2 == null) {
            return true;
        }
        if ((s1 == null && s2 != null) || (s2 == null && s1 != null)) {
            return false;
        }
        return s1.equalsIgnoreCase(s2);
    }

    /**
     * @param s1
     * @param s2
     * @return boolean
     * @Title: isUrlsEqual
     * @Description: 判断两个网址String相同 使用URLDecoder.decode方法处理汉字转码
     */
    private static boolean isUrlsEqual(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        if ((s1 == null && s2 != null) || (s2 == null && s1 != null)) {
            return false;
        }
        // A case-insensitive raw match is tried first; otherwise both strings are UTF-8
        // percent-decoded and compared again, so "a%20b" matches "a b".
        if (s1.equalsIgnoreCase(s2)) {
            return true;
        } else {
            try {
                String ns1 = URLDecoder.decode(s1, "UTF-8");
                String ns2 = URLDecoder.decode(s2, "UTF-8");
                return isStringEqual(ns1, ns2);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return Intent
     * @description 创建web新视图intent
     */
    public static Intent openView(String inputJson, Context context, Boolean newJsGobackKey) {
        // Returns null when the JSON cannot be parsed, or when no class key is given and the url
        // is missing or lacks "http".
        EkwH5OpenViewData openViewData = EkwJsUtils.toJsonData(inputJson, EkwH5OpenViewData.class);
        if (openViewData == null) {
            Log.e(TAG, "openView: --->>json解析异常");
            return null;
        }
        Intent result = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity context.
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //打开类
        Class<?> defaultClass = getDefaultWebActClass();
        // An explicit class request wins over the url-only path below, even when the url is
        // missing.
        if (openViewData.intentData != null && (openViewData.intentData.containsKey("className_android") || openViewData.intentData.containsKey("className"))) {
            String className = null;
            if (openViewData.intentData.containsKey("className_android"))
                //标准方式：className_android
                className = openViewData.intentData.get("className_android").trim();
            else if (openViewData.intentData.containsKey("className"))
                //备选方式：className
                className = openViewData.intentData.get("className").trim();
            else
                //类名为null，使用默认的EkwWebBaseAct
                className = EkwWebBaseAct.class.getName();
            try {
                // Only subclasses of this activity are accepted; e.g. "java.lang.String" loads but
                // is replaced by the default class, and an unknown name also falls back to it.
                Class<?> cls = Class.forName(className);
                //只打开网页视图类，其他类转化为默认打开类
                result.setClass(context, EkwWebBaseAct.class.isAssignableFrom(cls) ? cls : defaultClass);
            } catch (ClassNotFoundException e) {
                //指定打开类无效，转化为默认打开类
                result.setClass(context, defaultClass);
            }

            // With more than the class entry present, the remaining entries become extras: keys
            // containing "className" and the key "jump" are skipped, the literal values "true" and
            // "false" become boolean extras and anything else a string; e.g.
            // {"className":"X","needLogin":"true","id":"7"} gives needLogin=true and id="7".
            if (openViewData.intentData.size() > 1) {
                for (Map.Entry<String, String> entry : openViewData.intentData.entrySet()) {
                    String key = entry.getKey().trim();
                    String value = entry.getValue().trim();
                    if (key.contains("className") || key.equals("jump")) {
                        continue;
                    }
                    if (value.equals("false") || value.equals("true")) {
                        result.putExtra(key, Boolean.parseBoolean(value));
                    } else {
                        result.putExtra(key, value);
                    }
                }
            }
            // The web extras are added only for urls containing "http"; otherwise the intent for
            // the named class carries only the copied entries. KEY_JS_TYPE is the inverse of
            // localTitleBar, and the back flag uses the argument when given, else localTitleBar,
            // so a page with a local title bar lets the app handle back.
            if (openViewData.url != null && openViewData.url.contains("http")) {
                result.putExtra(KEY_OPENVIEW_DATA, inputJson);
                result.putExtra(KEY_JS_TYPE, !openViewData.localTitleBar);
                result.putExtra(KEY_JS_GOBACK, newJsGobackKey == null ? openViewData.localTitleBar : newJsGobackKey);
                result.putExtra(KEY_FINISH_SELF, !openViewData.retain);
                result.putExtra(KEY_JS_NEED_REFRESH, openViewData.needRefresh);
                result.putExtra(KEY_REFRESH_CALLBACK, openViewData.refreshCallBack);
            }
        } else if (openViewData.url != null) {
            if (openViewData.url.contains("http")) {
                result.setClass(context, defaultClass);
                result.putExtra(KEY_OPENVIEW_DATA, inputJson);
                result.putExtra(KEY_JS_TYPE, !openViewData.localTitleBar);
                result.putExtra(KEY_JS_GOBACK, newJsGobackKey == null ? openViewData.localTitleBar : newJsGobackKey);
                result.putExtra(KEY_FINISH_SELF, !openViewData.retain);
                result.putExtra(KEY_JS_NEED_REFRESH, openViewData.needRefresh);
                result.putExtra(KEY_REFRESH_CALLBACK, openViewData.refreshCallBack);
            } else {
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    /*=================================================================*/
    /*流程后续处理*/

    protected void afterOpenView(String callBack) {
        // The child has been launched, so this page's load timeout no longer applies.
        cancelLoadTimer();
        // The callback reaches the page 500 ms later on the shared handler, and only if the web
        // view still exists then.
        if (!TextUtils.isEmpty(callBack) && callBack.length() > 0) {
            mLoadingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != mWebView) {
                        mWebView.send(callBack, "");
                    }
                }
            }, 500);
        }
        if (mFinishSelf)
            finish();
    }

    protected void againLoadView() {
        // Reloads the current page; subclasses can override how a retry is done.
        mWebView.reload();
    }

    /**
     * @Title: cancelLoadTimer
     * @Description: 取消加载超时定时器
     */
    protected void cancelLoadTimer() {
        // The flag keeps the handler and the timer state in step, so calling this with no timer
        // pending does nothing.
        if (mLoadingTimerStart) {
            mLoadingHandler.removeCallbacks(mLoadingTimer);
            mLoadingTimerStart = false;
        }
    }

    /**
     * Returns true for every event handled here and false for any other name, so the caller can
     * tell an unhandled event apart.
     */
    @Override
    public boolean customizedLocalEvent(final String event, final String json) throws JSONException {
        boolean returnValue = true;
        switch (event) {
            // runOnUiThread moves the view and activity work onto the main thread, whichever
            // thread the bridge calls from.
            case "openView":
                //处理打开子视图的命令
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //此处创建新的视图
                        jsOpenView(json);
                    }
                });
                break;
            case "setNaviBar":
                //处理状态ColorData导航色命令
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An unparsable colour JSON is ignored; otherwise the status bar takes the
                        // RGB colour, and when isDarkColor judges it dark the result of
                        // StatusBarLightMode is passed to StatusBarDarkMode.
                        EkwColorData colorData = EkwJsUtils.toJsonData(json, EkwColorData.class);
                        if (colorData != null) {
                            int[] rgb = {colorData.getRed(), colorData.getGreen(), colorData.getBlue()};
                            StatusBarUtil.setStatusBarColorLightMode(EkwWebBaseAct.this, Color.rgb(colorData.getRed(), colorData.getGreen(), colorData.getBlue()));
                            if (StatusBarUtil.isDarkColor(rgb)) { //深色
                                StatusBarUtil.StatusBarDarkMode(EkwWebBaseAct.this, StatusBarUtil.StatusBarLightMode(EkwWebBaseAct.this));
                            }
                        }
                    }
                });
                break;
            // A read needs a callBack to answer to: unparsable JSON is reported as "illegal json"
            // and a missing callBack as "illegal parameter callBack", both only when a bridge
            // exists.
            case "getLocalCache":
                EkwH5CacheReqData.GetDataReq cacheData = EkwJsUtils.toJsonData(json, EkwH5CacheReqData.GetDataReq.class);
                if (cacheData != null && cacheData.callBack != null) {
                    EkCacheManager.getInstance(this).getData(cacheData.type, cacheData.key, cacheData.callBack, cacheCallback);
                } else if (mBridge != null) {
                    String tip;
                    if (cacheData == null) {
                        tip = "illegal json";
                    } else {
                        tip = String.format("illegal parameter %s", "callBack");
                    }
                    mBridge.sendIllegalEvent(event, json, tip);
                }
                break;
            // A write only needs parsable JSON; type, key, value, cover and persistent go straight
            // to the cache manager, and a null callBack means the result is not sent back.
            case "setLocalCache":
                EkwH5CacheReqData cache = EkwJsUtils.toJsonData(json, EkwH5CacheReqData.class);
                if (cache != null) {
                    EkCacheManager.getInstance(this).setData(cache.type, cache.key, cache.value, cache.cover, cache.persistent, cache.callBack, cacheCallback);
                } else if (mBridge != null) {
                    mBridge.sendIllegalEvent(event, json, "illegal json");
                }
                break;
            // Removal checks only that the JSON parses; the cache manager receives type, key and
            // callBack as given.
            case "clearLocalCache":
                EkwH5CacheReqData req = EkwJsUtils.toJsonData(json, EkwH5CacheReqData.class);
                if (req != null) {
                    EkCacheManager.getInstance(this).removeData(req.type, req.key, req.callBack, cacheCallback);
                } else if (mBridge != null) {
                    mBridge.sendIllegalEvent(event, json, "illegal json");
                }
                break;
            // Finishes this page directly, unlike the back key, which may hand the event to the
            // page.
            case "goback":
                finish();
                break;
            // The JSON string is shown as the retry text, and onLoadFailed moves the work to the
            // UI thread itself.
            case "html_failure":
                //主页面加载失败，显示加载框图，提示加载失败，点击重新加载
                onLoadFailed(json);
                break;
            default:
                returnValue = false;
                break;
        }
        return returnValue;
    }

    /**
     * @param baseUrl
     * @param localData
     * @return java.lang.String
     * @Title: generateUrlWithLocalData
     * @Description: 为baseUrl添加后缀参数和共享数据
     */
    public String generateUrlWithLocalData(String baseUrl, Map<String, String> localData) {
        if (baseUrl == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(baseUrl);
        // A base that already has a query gets '&' unless it ends with one, and a base without a
        // query gets '?', so each appended pair can end with '&'.
        if (baseUrl.contains("?")) {
            char lastChar = baseUrl.charAt(baseUrl.length() - 1);
            if (lastChar != '&') {
                sb.append('&');
            }
        } else {
            sb.append('?');
        }

        //添加本地数据
        if (localData != null && localData.size() > 0) {
            for (Map.Entry<String, String> entry : localData.entrySet()) {
                try {
                    String key = entry.getKey();
                    // Only local data values are URL-encoded (a space becomes '+'); a null value
                    // becomes an empty "key=" pair, while uid, token and http param values below
                    // are appended unencoded.
                    String value = entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8");
                    if (key != null) {
                        if (!baseUrl.contains(key + "=")) {
                            sb.append(String.format("%s=%s", entry.getKey(), value));
                            sb.append("&");
                        }
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        //添加用户数据
        if (mJsCommonData != null) {
            // The same uid is sent under two names, uid and author_id, and only when it is
            // non-empty.
            if (mJsCommonData.uid != null && mJsCommonData.uid.length() > 0) {
                if (!baseUrl.contains("uid=")) {
                    sb.append("uid=");
                    sb.append(mJsCommonData.uid);
                    sb.append("&");
                }
                if (!baseUrl.contains("author_id=")) {
                    sb.append("author_id=");
                    sb.append(mJsCommonData.uid);
                    sb.append("&");
                }
            }

            if (!baseUrl.contains("token=")) {
                if (mJsCommonData.token != null && mJsCommonData.token.length() > 0) {
                    sb.append("token=");
                    sb.append(mJsCommonData.token);
                    sb.append("&");
                }
            }

            // Params with null or empty values are left out, as is any key already present in
            // baseUrl.
            if (mJsCommonData.httpParams != null) {
                for (Map.Entry<String, String> entry : mJsCommonData.httpParams.entrySet()) {
                    String key = entry.getKey() + "=";
                    String value = entry.getValue();
                    if (!baseUrl.contains(key) && value != null && value.length() > 0) {
                        sb.append(key).append(entry.getValue());
                        sb.append("&");
                    }
                }
            }
        }

        String result = sb.toString();
        if (result.length() > 0) {
            char lastChar = result.charAt(result.length() - 1);
            if (lastChar == '?' || lastChar == '&') {
                result = result.substring(0, result.length() - 1);
            }
        }

        return result;
    }

    /* 动态获取标题布局高度 */

    /**
     * @param view
     * @return int
     * @Title: getTitleBarHeight
     * @Description: 获取标题布局高度
     */
    protected int getTitleBarHeight(View view) {
        // Measuring with UNSPECIFIED specs gives the view's natural height even before a layout
        // pass; any exception, including a null view, yields 0.
        int height = 0;
        try {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return height;
    }

    protected void hideCenter() {
        // The animation is cleared before hiding so the icon stops animating while gone.
        ImageView centerIv = findViewById(R.id.title_iv_center);
        if (centerIv != null) {
            centerIv.setAnimation(null);
            centerIv.setVisibility(View.GONE);
        }
    }

    /*ID与事件绑定*/
    protected void initEvents() {

        // The left title icon closes the page and does not consult mIsAppDo the way the back key
        // does.
        if (mBackIv != null) {
            mBackIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        if (mWebView != null) {
            // Native loading, timeout and retry UI are driven from these web view callbacks, and
            // each one then calls the matching overridable hook on the activity.
            mWebView.setWebViewListener(new EkwSimpleWebViewListener() {

                /**
                 * @param view
                 * @param url
                 * @Description: URL 网页加载开始
                 */
                @Override
                public void onLoadStart(ViewGroup view, String url) {
                    LogUtils.d(TAG, "onLoadStart--->> url=" + url);
                    if (url != null) {
                        // In the all-H5 layout the native title bar is shown while the main url
                        // loads; onPageFinished hides it again when the load succeeded.
                        if (url.equalsIgnoreCase(mMainUrl) && mAllH5Layout && mTitleBarView != null) {
                            mTitleBarView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                    // Every load start restarts the timeout, so a redirect chain gets a fresh 30 s
                    // from its latest start.
                    startLoadTimer();
                    EkwWebBaseAct.this.onLoadStart(url);
                }

                /**
                 * @param url
                 * @Description: URL 网页加载结束
                 */
                @Override
                public void onPageFinished(ViewGroup view, String url) {
                    LogUtils.d(TAG, "onPageFinished--->> mMainUrl=" + mMainUrl+" url=" + url);
                    // The loading view is hidden on every finish, but the retry view and title bar
                    // are hidden only when no error was reported since the page started.
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    if (mPageStatus) {
                        if (null != mAgainLoadingView) {
                            mAgainLoadingView.setVisibility(View.GONE);
                        }
                        if (mAllH5Layout && mTitleBarView != null) {
                            mTitleBarView.setVisibility(View.GONE);
                        }
                    }
                    // With no network connection the retry view is shown even when no error
                    // callback came in.
                    if(!NetworkUtils.isConnected(EkwWebBaseAct.this) && null != mAgainLoadingView){
                        mAgainLoadingView.setVisibility(View.VISIBLE);
                    }

                    cancelLoadTimer();
                    onPageLoadStopped(url);
                }

                /**
                 * @param url
                 * @Description: URL 网页加载开始
                 */
                @Override
                public void onPageStarted(ViewGroup view, String url) {
                    LogUtils.d(TAG, "onPageStarted--->> url=" + url);
                    // Clears the failure mark from an earlier attempt, so a successful retry hides
                    // the retry view and lets the back key reach the page again.
                    mPageStatus=true;
                    onPageLoadStarted(url);
                }

                @Override
                public void onProgressChanged(ViewGroup view, int newProgress) {
                    LogUtils.d(TAG, "onProgressChanged--->>" + newProgress);
                    onProgressBar(newProgress);
                }

                @Override
                public void onReceiveTitle(ViewGroup view, String title) {
                    LogUtils.d(TAG, "onReceiveTitle--->>" + title);
                    EkwWebBaseAct.this.onReceiveTitle(title);
                }

                @Override
                public void onReceivedError(ViewGroup view, int errorCode, String description,String url) {
                    LogUtils.w(TAG, "onReceivedError--->> errorCode=" + errorCode + " description=" + description);
                    // Marking the failure keeps the retry view up through onPageFinished and makes
                    // the back key finish the page instead of sending "goback".
                    if (null != mAgainLoadingView) {
                        mAgainLoadingView.setVisibility(View.VISIBLE);
                    }
                    mPageStatus=false;
                    cancelLoadTimer();
                    EkwWebBaseAct.this.onReceivedError(errorCode, description,url);
                }
            });
        }

        if (null != mAgainLoadingView) {
            // A retry tap stops whatever is still loading, hides the retry view and then reloads
            // through againLoadView.
            mAgainLoadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.stopLoad();
                    mAgainLoadingView.setVisibility(View.GONE);
                    againLoadView();
                }
            });
        }
    }

    protected void initLocalTitleLayout() {
        // With a native title bar the web view is pushed down by the measured title height; the
        // layout params of common_wv must be FrameLayout.LayoutParams for the cast to succeed.
        if (!mAllH5Layout) {
            View commonView = findViewById(R.id.common_wv);
            if (commonView != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) commonView.getLayoutParams();
                layoutParams.setMargins(0, getTitleBarHeight(mTitleBarView), 0, 0);
                commonView.setLayoutParams(layoutParams);
            }
            setLocalTitle();
        }
    }

    /*找到控件id或创建需要的内存对象*/
    protected void initViews() {
        // findViewById returns null for ids missing from the layout set by setContentXML, which is
        // why later code checks these fields for null.
        mWebView = (EkwWebViewBase) findViewById(R.id.common_wv);
        mLoadingView = findViewById(R.id.loading_view);
        mAgainLoadingView = findViewById(R.id.again_loading_view);
        //图片显示，加载状态消息提示
        mLoadIv = findViewById(R.id.loading_iv);
        mAgainLoadTv = findViewById(R.id.again_loading_tv);
        //显示顶部标题条
        mTitleBarView = findViewById(R.id.title_bg);
        mTitleTv = findViewById(R.id.title_tv_title);
        mBackIv = findViewById(R.id.title_iv_left);
        mRightTv = findViewById(R.id.title_tv_rigth);
        // Reset here so loadContent computes the main url fresh from the intent or the parsed
        // JSON.
        mMainUrl = null;
    }

    /**
     * @Title: jsOpenView
     * @Description: js打开新的webView视图
     */
    protected void jsOpenView(String json) {
        jsOpenView(json, null);
    }

    protected void loadContent() {
        // Local domain and resource path are handed to the web view before any url is loaded.
        if (mWebView == null) {
            return;
        }
        if (mJsCommonData != null) {
            mWebView.setLocalData(mJsCommonData.localDomain, mJsCommonData.localResourcePath);
        }
        //获取网址
        if (mInputData == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String url = bundle.getString(KEY_URL);
                // Urls of four characters or fewer are ignored, leaving mMainUrl null so nothing
                // is loaded; urls ending in ".html" are used unchanged.
                if (url != null && url.length() > 4) {
                    if (url.endsWith(".html")) {
                        mMainUrl = url;
                    } else {
                        mMainUrl = isOutsideUrl ? url : generateUrlWithLocalData(url, null);
                    }
                }
            }
        } else {
            if (mInputData.url != null && mInputData.url.length() > 4) {
                if (mInputData.url.endsWith(".html")) {
                    mMainUrl = mInputData.url;
                } else {
                    mMainUrl = isOutsideUrl ? mInputData.url : generateUrlWithLocalData(mInputData.url, mInputData.data);
                }
            }
        }

        if (mMainUrl != null) {
            // The bridge is created only when there is something to load, so mBridge stays null
            // otherwise and the bridge null checks elsewhere matter.
            setJsInterface("jscomm");
            if (!mMainUrl.startsWith("http") && !mMainUrl.endsWith(".html")) {
                mWebView.loadData(mMainUrl);
            } else {
                mWebView.loadURL(mMainUrl);
            }
        }
    }

    /**
     * Public and posted to the UI thread, so the bridge and subclasses can call it from any
     * thread; the tip replaces the retry text before the view is shown.
     */
    public void onLoadFailed(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAgainLoadTv != null) {
                    mAgainLoadTv.setText(tip);
                }

                if (mAgainLoadingView != null) {
                    mAgainLoadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * @Title: onLoadStart
     * @Description: 网页加载开始,新增自定义处理
     */
    public void onLoadStart(String url) {
    }

    /**
     * Network proxy results from the bridge are ignored here; subclasses can override this and the
     * success hook to use them.
     */
    @Override
    public void onNetProxyFailed(String api, String request, int stateCode, String errMsg, long reqTimeMillis) {

    }

    @Override
    public void onNetProxySuccess(String api, String request, String response, long reqTimeMillis) {

    }

    /**
     * @Title: onPageLoadStarted
     * @Description: URL 网页加载开始的回调
     */
    public void onPageLoadStarted(String url) {
    }

    /**
     * @Title: onPageLoadStopped
     * @Description: 网页加载结束时候回调，url为网页加载的最终url
     */
    public void onPageLoadStopped(String url) {

    }

    /**
     * @Title: onProgressBar
     * @Description: 进度条显示更新 0-100
     */
    public void onProgressBar(int progress) {
    }

    /**
     * @Title: onReceiveTitle
     * @Description: 收到页面标题的回调
     */
    public void onReceiveTitle(String title) {
    }

    /**
     * @Title: onReceivedError
     * @Description: 页面加载错误回调
     */
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extras bundle leaves mInputData null and the flags at their field defaults.
        super.onCreate(savedInstanceState);
        String openViewJson = null;
        //获取Extras参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            //获取Json字符串,由其去解析相关数据
            openViewJson = bundle.getString(KEY_OPENVIEW_DATA);
            // Without the extra the page is treated as all-H5 and the app handles the back key;
            // the parsed JSON below can still switch to a native title bar.
            mAllH5Layout = bundle.getBoolean(KEY_JS_TYPE, true);
            mFinishSelf = bundle.getBoolean(KEY_FINISH_SELF, false);
            mIsAppDo = bundle.getBoolean(KEY_JS_GOBACK, true);
            /*json数据*/
            mInputData = EkwJsUtils.toJsonData(openViewJson, EkwH5OpenViewData.class);
            isOutsideUrl = bundle.getBoolean(KEY_OUTSIDE_URL, false);
        }

        // Cleared so onStart only reacts to a child opened by this instance.
        mHasOpenNewActivity = false;
        //全屏设置
        if (mInputData != null && mInputData.fullScreen) {
            //隐藏状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The native title bar in the JSON overrides the extra. The fullscreen flag just above is
        // set before setContentXML, and the steps below must keep their order because each uses
        // what the one before set up.
        if (mInputData != null && mInputData.localTitleBar) {
            //本地标题样式，为非全浏览器式H5布局
            mAllH5Layout = false;
        }

        //设置本地xml布局文件
        setContentXML();
        //找到控件id
        initViews();
        //控件绑定相应函数
        initEvents();
        //创建需要的内存对象
        setupData();
        //加载网页
        loadContent();
    }

    @Override
    protected void onDestroy() {
        // Web view data is cleared before the view is destroyed and the bridge released;
        // exceptions are caught so teardown does not crash the app.
        super.onDestroy();
        try {
            if (mWebView != null) {
                mWebView.clearData();
                mWebView.onDestroy();
            }
            if (mBridge != null) {
                mBridge.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and first cancels the load timeout; e.g. a page opened
        // with localTitleBar false and a successful load gets "goback" and decides itself, while a
        // failed load finishes the page.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            //取消加载超时定时器
            cancelLoadTimer();
            //需要回退js或退出APP
            if (!mIsAppDo &&  mPageStatus) {
                //回退js
                mWebView.send("goback");
            } else {
                //强制退出本页面
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // mIsHomeBack is set so onResume sends "jsPageShow" only after a pause, not on the first
        // resume; the page is told with "jsPageHide" before the bridge goes to background.
        super.onPause();
        //标记已切到后台
        mIsHomeBack = true;
        if (null != mWebView) {
            /*加载webView.onPause，webView.onResume*/
            mWebView.onPause();
            mWebView.send("jsPageHide", "");
        }
        if (mBridge != null) {
            mBridge.onBackground();
        }
        // When finishing, all pending work on the shared handler is dropped, including the load
        // timeout and any delayed callbacks.
        if (isFinishing()) {
            if (mLoadingHandler != null) {
                mLoadingHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web view is resumed on every resume, but the page only hears about it after this
        // activity has been paused at least once.
        if (mWebView != null) {
            mWebView.onResume();
            if (mIsHomeBack) {
                mWebView.send("jsPageShow", "");
            }
        }
    }

    /**
     * @Title: onStart
     * @Description: 发送回退回调函数给前端callBack
     */
    @Override
    public void onStart() {
        // These extras belong to this page's own intent, so a page opened with needRefresh
        // refreshes itself each time it comes back from a child it opened.
        super.onStart();
        Intent intent = getIntent();
        boolean needRefresh = intent.getBooleanExtra(KEY_JS_NEED_REFRESH, false);
        if (mWebView != null && needRefresh && mHasOpenNewActivity) {
            String refreshCallback = intent.getStringExtra(KEY_REFRESH_CALLBACK);
            if (!TextUtils.isEmpty(refreshCallback)) {
                mWebView.send(refreshCallback, "");
            } else {
                mWebView.reload();
            }
        }
        // After any child view, the page gets "gobackCB", after the refresh callback or reload.
        if (mWebView != null && mHasOpenNewActivity) {
            //发送回退回调函数给前端callBack
            mWebView.send("gobackCB");
        }
        // Reset so a later restart, for example from the launcher, does not resend these
        // callbacks.
        mHasOpenNewActivity = false;
    }

    protected void setCenterIC(int resId, Animation animation) {
        // A null animation shows a still icon; the icon is looked up on each call instead of being
        // cached in a field.
        ImageView centerIv = findViewById(R.id.title_iv_center);
        if (centerIv != null) {
            centerIv.setAnimation(animation);
            centerIv.setVisibility(View.VISIBLE);
            centerIv.setImageResource(resId);
        }
    }

    protected void setContentXML() {
        // Subclasses can supply another layout, but the web features need common_wv and the other
        // ids initViews looks up.
        setContentView(R.layout.act_base_webview);
    }

    /**
     * @param objName
     * @Title: setJsInterface
     * @Description: 设置添加到JS脚本的Java接口
     */
    protected void setJsInterface(String objName) {
        // The bridge shares the activity's Handler and web view, and the common data is set
        // through a static method on EkwJsBridge; registering this activity as listener routes
        // page events to customizedLocalEvent.
        mBridge = new EkwJsBridge(this, mLoadingHandler, mWebView, objName);
        if (mJsCommonData != null)
            EkwJsBridge.setCommData(mJsCommonData);
        /*设置监听APP内含本地处理函数*/
        mBridge.setListener(this);
    }

    protected void setLeftIC(int resId) {
        // Makes the left icon visible, since the layout may start it hidden.
        if (mBackIv != null) {
            mBackIv.setVisibility(View.VISIBLE);
            mBackIv.setImageResource(resId);
        }
    }

    protected void setLocalTitle() {
        // Only pages with a native title bar are styled here; the navigation colour goes to the
        // status bar and, with its alpha, to the title background.
        if (mInputData != null && mInputData.localTitleBar) {
            if (mInputData.naviBarColor != null) {
                EkwColorData colorData = mInputData.naviBarColor;
                if (colorData != null) {
                    int[] rgb = {colorData.getRed(), colorData.getGreen(), colorData.getBlue()};
                    StatusBarUtil.setStatusBarColorLightMode(this, Color.rgb(colorData.getRed(), colorData.getGreen(), colorData.getBlue()));
                    if (StatusBarUtil.isDarkColor(rgb)) { //深色
                        StatusBarUtil.StatusBarDarkMode(this, StatusBarUtil.StatusBarLightMode(this));
                    }
                    int alpha = colorData.getAlpha();
                    int r = colorData.getRed();
                    int g = colorData.getGreen();
                    int b = colorData.getBlue();
                    int titleColor = Color.argb(alpha, r, g, b);
                    setTitleBgColor(titleColor);
                }
            }
            // The title and back icon are set even when no navigation colour was given.
            setTitleText(mInputData.title);
            setLeftIC(R.drawable.back_selector);
        }
    }

    protected void setRightIC(int resId) {
        // Looks the right icon up by id on each call, so a layout without it is simply skipped.
        ImageView rightIv = findViewById(R.id.title_iv_rigth);
        if (rightIv != null) {
            rightIv.setVisibility(View.VISIBLE);
            rightIv.setImageResource(resId);
        }
    }

    protected void setRightText(String text) {
        if (mRightTv != null) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setText(text);
        }
    }

    /**
     * @param titleBgColor
     * @Title: setTitleBgColor
     * @Description: 设置标题背景颜色
     */
    protected void setTitleBgColor(int titleBgColor) {
        // From Android M on the status bar takes the same colour; mTitleBarView must be non-null
        // here, since it is not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //要跟随设置顶部状态栏
            StatusBarUtil.setStatusBarColorLightMode(this, titleBgColor);
        }
        mTitleBarView.setBackgroundColor(titleBgColor);
    }

    protected void setTitleText(String txt) {
        if (mTitleTv != null) {
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(txt);
        }
    }

    /**
     * The colour is set before the text so the new title shows in it at once.
     */
    protected void setTitleTextAndColor(String txt, int color) {
        if (mTitleTv != null) {
            mTitleTv.setTextColor(color);
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(txt);
        }
    }

    protected void setupData() {
        // Runs after initEvents and before loadContent, so the title layout and loading animation
        // are in place before the first load starts.
        initLocalTitleLayout();
        //启动Anim
        startLoadAnim();
    }

    protected void startLoadAnim() {
        if (mLoadIv != null) {
            // The load_anim drawable must be an AnimationDrawable for the cast and start to work.
            mLoadIv.setImageResource(R.drawable.load_anim);
            AnimationDrawable loadAnimation = (AnimationDrawable) mLoadIv.getDrawable();
            loadAnimation.start();
        }
    }

    protected void startLoadTimer() {
        // Restarting rather than stacking: any pending timeout is removed before the new one is
        // posted, so at most one is queued at a time.
        if (mLoadingTimerStart) {
            cancelLoadTimer();
        }
        // LOADING_TIME_OUT is a mutable static, so a change affects every timer started
        // afterwards; by default 30 * 1000 = 30000 ms.
        mLoadingHandler.postDelayed(mLoadingTimer, LOADING_TIME_OUT);
        mLoadingTimerStart = true;
    }

    /*加载页加载超时*/
    protected Handler mLoadingHandler = new Handler();

    /**
     * On timeout the load is stopped and an empty url loaded, the flag cleared, a toast shown and
     * the retry view displayed; mPageStatus is left unchanged.
     */
    protected Runnable mLoadingTimer = new Runnable() {

        @Override
        public void run() {
            mWebView.stopLoad();
            mWebView.loadURL("");
            mLoadingTimerStart = false;
            Toast.makeText(getApplicationContext(), "网络信号不好", Toast.LENGTH_SHORT).show();
            if (null != mAgainLoadingView) {
                mAgainLoadingView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * @param jsData 打开视图json数据
     * @return void
     * @Title: jsOpenView
     * @Description: jsbridage接口方法，js命令openView打开新的web视图
     */
    protected void jsOpenView(String jsData, Boolean newJsGobackKey) {
        // Unparsable JSON is reported to the page as an illegal "openView" event.
        EkwH5OpenViewData openViewData = EkwJsUtils.toJsonData(jsData, EkwH5OpenViewData.class);
        if (openViewData == null) {
            if (mBridge != null) {
                mBridge.sendIllegalEvent("openView", jsData, "illegal json");
            }
        }

        // A null intent means nothing is launched and afterOpenView does not run; otherwise
        // mHasOpenNewActivity is set so onStart can notify the page when the user comes back.
        Intent intent = openView(jsData, this, newJsGobackKey);
        if (intent != null) {
            mHasOpenNewActivity = true;
            startActivity(intent);
            afterOpenView(openViewData.callBack);
        }
    }
}
