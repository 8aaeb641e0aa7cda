package com.lanvifen.http.okgoclient.interfaces;

/**
 * Events of a batch download (DownloadListService).
 */
public interface NetworkBatchFileCallBack {
    void onStart();

    /** @param progress bytes done over all bytes, 0..1 */
    void onLoading(float progress);

    void onFileSuccess(String url, String path, long cost);

    void onFileFailed(String url, int code, String msg, long cost);

    void onFinished(int success, int total, long time);
}
