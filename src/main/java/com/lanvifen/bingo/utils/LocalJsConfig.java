/*
 * Holds the string keys that name messages passed between native Java code and HTML pages over a
 * bridge. They are all public static final String constants with no logic. Most name events a page
 * sends to Java. The two with the JS_HTML prefix, according to their comments, name calls Java
 * makes into the page.
 */
package com.lanvifen.bingo.utils;

/**
 * 描述：模块需要提供 bridge 与H5的通讯
 */
public class LocalJsConfig {
    /**
     * The value differs from the constant name, so the bridge must be matched against the string
     * value, not the Java name.
     */
    public static final String JS_HTML_LOAD_FAILED = "html_failure";            // 加载网页前就失败了 java 调用 html 的方法
    public static final String JS_EVENT_GO_BACK = "goback";                            // html 调用 java 的方法
    public static final String JS_EVENT_PLAY_AUDIO = "playAudio";
    public static final String JS_EVENT_SET_CACHE = "setLocalCache";                      //缓存数据
    public static final String JS_EVENT_GET_CACHE = "getLocalCache";                      //获取缓存数据
    public static final String JS_EVENT_REMOVE_HISTORY = "removeHistory";                  //html 页面退出删除html历史记录.
    public static final String JS_EVENT_LOAD_QUES_DATA = "loadQuesData";                    //解析并加载作业数据
    public static final String JS_EVENT_LOAD_EXAM_DATA = "loadExamData";                    //解析并加载考试数据
    public static final String JS_EVENT_START_RECORD = "startRecord";                      //开始获取录音
    public static final String JS_EVENT_CANCEL_RECORD = "cancelRecord";                         //取消获取录音
    public static final String JS_EVENT_END_RECORD = "endRecord";                      //结束获取录音
    public static final String JS_EVENT_LOGIN_EXPIRE = "ek_login_failed";                        //登录过期
    /**
     * This is not the same string as JS_EVENT_LOGIN_EXPIRE above. That one is an event from the
     * page, while this one names the call in the other direction, from Java into the page.
     */
    public static final String JS_HTML_LOGIN_FAILED = "login_failure";            // 失败登陆过期 java 调用 html 的方法
    public static final String JS_EVENT_LOCAL_FILE = "getLocalFile";                       //换取本地文件
    public static final String JS_EVENT_LOGIN_OUT = "logout";                          //退出登录，清空所有activity
    public static final String JS_EVENT_OPENVIEW = "openView";
    public static final String JS_EVENT_PROXY = "netproxy";                       //网络代理
    public static final String JS_EVENT_SET_NAVI_BAR = "setNaviBar";              //切换活动 布局
    public static final String JS_EVENT_LOCAL_REFRESH = "localRefresh";                //强制刷新
    public static final String JS_EVENT_STATISTICAL_EVENT = "statisticalEvent";

    /**
     * "track" records a single event. According to their comments, startTrack and endTrack mark
     * the start and end of a timed record.
     */
    public static final String JS_EVENT_ZHUGE_TRACK = "track";                         //诸葛记录
    public static final String JS_EVENT_ZHUGE_START_TRACK = "startTrack";                         //诸葛时长记录开始
    public static final String JS_EVENT_ZHUGE_END_TRACK = "endTrack";                         //诸葛时长记录结束
    /**
     * These three keys are separate from playAudio above. According to their comments, they start,
     * stop and set looping for an app-wide track.
     */
    public static final String JS_EVENT_GLOBAL_PLAY_AUDIO = "playGlobalAudio";                         //全局音乐播放
    public static final String JS_EVENT_GLOBAL_STOP_AUDIO = "stopGlobalAudio";                         //全局音乐停止
    public static final String JS_EVENT_GLOBAL_SET_LOOP = "changeGlobalAudioLoop";                         //设置全局音乐循环
}
