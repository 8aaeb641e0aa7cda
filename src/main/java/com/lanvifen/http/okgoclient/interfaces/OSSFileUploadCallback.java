package com.lanvifen.http.okgoclient.interfaces;

/**
 * Events of an OSS upload (OSSFileUploaderService); where is the caller's upload key.
 */
public interface OSSFileUploadCallback {
    void onStart(int where);

    /** @param objectUrl the OSS address of the uploaded object */
    void onOssOrder(String objectUrl, int where);

    /** @param progress 0..100 */
    void onLoading(float progress, int where);

    void onSuccess(String url, String result, int where, long cost);

    void onFailure(String url, int code, String msg, int where, long cost);
}
