/*
 * Narrows the callback base for upload and download use: cached results are sealed off as a no-op,
 * and progress arrives through an empty onProgress hook.
 */
package com.lanvifen.http.common.imp;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.lanvifen.http.common.interfaces.ProgressCallBack;

/**
 *    内部屏蔽 onCacheSuccess 方法，仅剩余 onSuccess 方法
 */

public abstract class BaseProgressCallBack extends BaseCallBack implements ProgressCallBack{
    /**
     * Final, so subclasses cannot react to cached results; the call only reaches the empty base
     * body.
     */
    @Override
    public final void onCacheSuccess(@NonNull String result) {
        super.onCacheSuccess(result);
    }

    @Override
    public void onSuccess(@NonNull String result) {
        super.onSuccess(result);
    }

    @Override
    public void onProgress(@FloatRange(from = 0,to = 1) float progress, long downloadLength, long totalLength) {

    }
}
