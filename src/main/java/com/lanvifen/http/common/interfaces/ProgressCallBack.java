package com.lanvifen.http.common.interfaces;

import androidx.annotation.FloatRange;

/**
 *    进度回调
 */

public interface ProgressCallBack extends CallBack{

    /**
     * 进度的回调
     * @param progress       进度 0→1
     * @param downloadLength 已传输的大小
     * @param totalLength    总大小
     */
    void onProgress(@FloatRange(from = 0, to = 1) float progress, long downloadLength, long totalLength);
}
