/*
 * JavaScript snippets and event names used between native code and pages. The FORMAT strings are
 * URLs starting with "javascript:" that become runnable once their %s slots are filled with
 * String.format, while the other constants are plain event names.
 */
package com.lanvifen.ekwplugins.config;

import androidx.annotation.Keep;

/**
 * JS相关配置
 */
@Keep
public class LocalJsConfig {
    //事件分发的js
    public static final String JS_EVENT_FORMAT_ONE = "javascript:bridgeClass.toJsEvent('%s');";
    /**
     * The %s names a window property, and the script passes the innerHTML of the first body
     * element to that object's showSource method.
     */
    public static final String JS_EVENT_SOURCE = "javascript:window.%s.showSource(document.getElementsByTagName('body')[0].innerHTML);";
    /**
     * Both arguments are placed inside single quotes, so the page always receives the second one
     * as a string.
     */
    public static final String JS_EVENT_STR_FORMAT = "javascript:bridgeClass.toJsEvent('%s','%s');";
    /**
     * The second %s is placed without quotes, so it must already be a JavaScript literal such as a
     * JSON object or array, which the page evaluates directly.
     */
    public static final String JS_EVENT_JSON_FORMAT = "javascript:bridgeClass.toJsEvent('%s',%s);";
    public static final String JS_HTML_LOAD_FAILED = "html_failure";
    //返回
    public static final String JS_EVENT_GO_BACK = "goback";
    public static final String JS_EVENT_NOTIFY_REFRESH = "gobackCB";
    //查询手机归属地
    public static final String JS_EVENT_SEARCH_PHONE_LOCATION = "queryLocation";
    public static final String JS_EVENT_GETSYSINFO = "getSysInfo";
    //新增并切到新的H5
    public static final String JS_EVENT_OPENVIEW = "openView";
    //设置导航栏
    public static final String JS_EVENT_SET_NAVI_BAR = "setNaviBar";
    //播放音频
    public static final String JS_EVENT_PLAY_AUDIO = "playAudio";

    public static final String JS_EVENT_PLAY_STATUS = "playStatus";

    public static final String JS_EVENT_FETCH_LOCAL_AUDIO = "fetchLocalAudioSrc";

    public static final String JS_EVENT_ILLEGAL_EVENT = "errorLog";

    public static final String JS_EVENT_PROXY = "proxy";

    public static final String JS_EVENT_NET_PROXY = "netProxy";

    public static final String JS_EVENT_OPEN_ADDRESS_BOOK = "addressBook";
    //缓存
    public static final String JS_EVENT_GET_CACHE = "getLocalCache";
    public static final String JS_EVENT_SET_CACHE = "setLocalCache";
    public static final String JS_EVENT_CLEAR_CACHE = "clearLocalCache";

    public static final String JS_EVENT_LOGIN_EXPIRE = "ek_login_failed";
}
