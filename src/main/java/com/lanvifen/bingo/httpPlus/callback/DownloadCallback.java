package com.lanvifen.bingo.httpPlus.callback;

/**
 * Download events. From NetworkRequestWrapper, costTime is milliseconds since the call started and
 * errorCode is always 0.
 */
public interface DownloadCallback {

    void onStart();

    void onLoading(float progress);

    void onSuccess(String path, long costTime);

    void onFailure(int errorCode, String errorMsg, long costTime);
}
