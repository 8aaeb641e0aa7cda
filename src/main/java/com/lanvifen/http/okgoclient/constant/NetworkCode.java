/*
 * Pairs each kind of client-side network failure with a toast code and a user-facing message.
 * ResultException stores these pairs: it starts from the default pair and switches to the
 * no-network or HTTP/2 pair when it classifies an OkGo failure. Every message here is one of three
 * texts, so on screen only the code tells the kinds apart.
 */
package com.lanvifen.http.okgoclient.constant;

/**
 * @des 网络状态码Toast错误文言常量
 */
public class NetworkCode {

    /** 默认异常: 无明确异常情况的网络错误 */
    public static final int TOAST_CODE_DEFAULT = 0;
    public static final String TOAST_MESSAGE_DEFAULT = "网络异常，请检查网络设置后重试";
    /**
     * Zero doubles as "no HTTP response yet": ResultException.getCode returns the toast code while
     * httpCode still equals this value.
     */
    public static final int HTTP_CODE_DEFAULT = TOAST_CODE_DEFAULT;
    /**
     * Default httpMessage, which stays in place when no response is recorded.
     */
    public static final String HTTP_MESSAGE_DEFAULT = "FAILED";

    /** 无网 */
    public static final int TOAST_CODE_NO_NET = -1;
    public static final String TOAST_MESSAGE_NO_NET = "网络异常，请检查网络设置后重试";

    /** Json解析异常 */
    public static final int TOAST_CODE_JSON_SYNTAX = 3000;
    public static final String TOAST_MESSAGE_JSON_SYNTAX = "遇到了一些小问题，请联系客服处理";

    /** HTTP/2 协议异常 */
    public static final int TOAST_CODE_HTTP2_ERROR = 4000;
    /**
     * 4000 is a base value: ResultException adds the HTTP/2 ErrorCode's httpCode to it, so error
     * code 8 yields toast code 4008.
     */
    public static final String TOAST_MESSAGE_HTTP2_ERROR = "网络异常，请检查网络设置后重试";

    /** 证书异常 */
    public static final int TOAST_CODE_CERT_ERROR = 1100;
    public static final String TOAST_MESSAGE_CERT_ERROR = "遇到了一些小问题，请联系客服处理";

    /** 设备时间异常，早于服务器证书时间 */
    public static final int TOAST_CODE_DEVICE_TIME_BEFORE_CERT_EXPIRY = 1101;
    public static final String TOAST_MESSAGE_DEVICE_TIME_BEFORE_CERT_EXPIRY = "遇到了一些小问题，请联系客服处理";

    /** 设备时间异常，晚于服务器证书时间 */
    public static final int TOAST_CODE_DEVICE_TIME_AFTER_CERT_EXPIRY = 1102;
    public static final String TOAST_MESSAGE_DEVICE_TIME_AFTER_CERT_EXPIRY = "遇到了一些小问题，请联系客服处理";

    /** 网络异常，代理 DNS 解析异常 */
    public static final int TOAST_CODE_NETWORK_ERROR = 1200;
    public static final String TOAST_MESSAGE_NETWORK_ERROR = "网络异常，请检查网络设置后重试";

    /** 当前使用的域名不可达 */
    public static final int TOAST_CODE_SERVER_ERROR = 2100;
    public static final String TOAST_MESSAGE_SERVER_ERROR = "当前网络忙，请稍后重试或联系客服";

    /** 服务升级 */
    public static final int TOAST_CODE_SERVER_UPGRADE = 2101;

    /** 请求被拦截 */
    public static final int TOAST_CODE_REQUEST_BLOCKED = 2200;
    public static final String TOAST_MESSAGE_REQUEST_BLOCKED = "网络异常，请检查网络设置后重试";

}
