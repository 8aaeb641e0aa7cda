package com.lanvifen.http.common.interfaces;

import com.lanvifen.http.common.CacheMode;

import java.util.Map;

/**
 *    http的接口 方法
 */

public interface Http {
    /**
     * get 请求
     *      @param url: 请求的完整的url。 如果采用入参参数的方式，可以不传host和path。 注意需要将baseUrl和path合并放入到url中。
     * @param tag:   请求的tag
     *      @param params: get 参数。 如果采用入参参数的方式，可以不传host和path。
     *      @param  headers： 自定义header
     *      @param isHttps： 是否需要Https
     * @param     callBack：  回调结果
     */
    void get(String url, Object tag, Map<String, String> headers,
             Map<String, String> params, boolean isHttps, CacheMode cacheMode, CallBack callBack);
    /**
     * Same as the full get but without a cacheMode; the mode used then depends on the implementing
     * class.
     */
    void get(String url, Object tag, Map<String, String> headers,
             Map<String, String> params, boolean isHttps, CallBack callBack);
    /**
     * Variant without custom headers or cacheMode.
     */
    void get(String url, Object tag, Map<String, String> params,
             boolean isHttps, CallBack callBack);

    /** post 请求 */
    void post(String url, Object tag, Map<String, String> headers,
              Map<String, String> params, boolean isHttps,
              boolean isMultipart, CacheMode cacheMode, CallBack callBack);
    /**
     * Variant of the full post without the isMultipart flag.
     */
    void post(String url, Object tag, Map<String, String> headers,
              Map<String, String> params,
              boolean isHttps, CacheMode cacheMode, CallBack callBack);
    void post(String url, Object tag, Map<String, String> headers,
              Map<String, String> params,
              boolean isHttps, CallBack callBack);
    /**
     * Raw-body variant: content and mediaType are passed in place of a params map.
     */
    void post(String url, Object tag, Map<String, String> headers, String content,
              String mediaType, boolean isHttps, CallBack callBack);
    /**
     * Shortest form-style post, with no headers or cacheMode.
     */
    void post(String url, Object tag, Map<String, String> params,
              boolean isHttps, CallBack callBack);
    /**
     * Raw-body variant that also takes a cacheMode.
     */
    void post(String url, Object tag, Map<String, String> headers, String content,
              String mediaType, boolean isHttps, CacheMode cacheMode, CallBack callBack);

    /** 清除缓存 */
    void clearCache();

    /**
     * 取消请求的方式
     * @param tag 要取消请求的tag(同一个OkGo，如果tag相同，那么可以按照tag一起取消，如果tag是唯一的，那么单独取消)
     */
    void cancelTag(Object tag);

    /** 取消全部请求 */
    void cancelAll();

    /** 上传文件 */
    void upload(String url, Object tag, Map<String, String> headers,
                Map<String, Object> params, boolean isHttps, ProgressCallBack fileCallBack);

    /** 下载文件 */
    void download(String url, Object tag, Map<String, String> headers,
                  String destFileDir, String destFileName, boolean isHttps,
                  ProgressCallBack fileCallBack);

    /** 在关闭app的时候进行调用 */
    void release();
}
