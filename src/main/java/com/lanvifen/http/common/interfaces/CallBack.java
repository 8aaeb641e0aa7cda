package com.lanvifen.http.common.interfaces;

/**
 *    http请求的回调
 */

public interface CallBack {

    /** 执行前 */
    void onStart();

    /** 如果设置缓存成功的话 */
    void onCacheSuccess(String result);

    /**
     * 请求成功的回调
     *
     * @param result 请求成功返回的结果
     */
    void onSuccess(String result);

    /**
     * 请求失败的回调
     *
     * @param code  错误码
     * @param error 错误信息
     */
    void onError(int code, Throwable error);

    /** 执行后 */
    void onFinish();
}
