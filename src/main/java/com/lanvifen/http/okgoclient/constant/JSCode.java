package com.lanvifen.http.okgoclient.constant;

/**
 * 前端异常错误码
 */
public class JSCode {

    /** 无网络 */
    public static final int ERROR_CODE_NO_NET = -1;

    /** 路由问题 */
    public static final int ERROR_CODE_ROUTE = -2;

    /** 服务器访问错误 */
    public static final int ERROR_CODE_SERVER = -3;
}
