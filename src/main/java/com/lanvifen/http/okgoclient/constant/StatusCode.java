/*
 * Names the two interface status values, 0 for success and 1 for failure.
 */
package com.lanvifen.http.okgoclient.constant;

/**
 * @des 接口状态码
 */
public class StatusCode {

    public static final int STATUS_SUCCESS = 0;

    public static final int STATUS_FAILED = 1;

}
