package com.lanvifen.bingo.httpPlus.callback;

/**
 * Download events. From NetworkRequestWrapper, costTime is milliseconds since the call started and
 * errorCode is the download's error code.
 */
public interface DownloadCallback {

    void onStart();

    void onLoading(float progress);

    void onSuccess(String path, long costTime);

    void onFailure(int errorCode, String errorMsg, long costTime);
}
