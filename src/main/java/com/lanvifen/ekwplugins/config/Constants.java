/*
 * Shared constants: the platform name reported to pages, numeric result codes, and format strings
 * for reporting an illegal event parameter or bad JSON.
 */
package com.lanvifen.ekwplugins.config;

import androidx.annotation.Keep;

@Keep
public class Constants {
    public static final String OS_PLATFORM = "Android";
    public static final int LOCAL_COMMON_CODE = -10000;
    //登录过期
    public static final int LOGIN_EXPIRED = 10000;
    /**
     * The single %s takes one argument when formatted with String.format.
     */
    public static final String ILLEGAL_EVENT_PARAMETER = "illegal parameter %s";
    public static final String ILLEGAL_EVENT_JSON = "illegal json";

    public static final String ENGINE_WEAK_NETWORK_ERR = "网络信号不好";
}
