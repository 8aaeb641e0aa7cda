/*
 * Wraps HttpProxy's download so a file is first saved under a .tmp name and renamed to its final
 * name on success. Progress, success and failure are forwarded to an optional DownloadCallback.
 * Success and failure report the milliseconds elapsed since downloadWithCallback was called. A
 * null callback is allowed, and events are then dropped.
 */
package com.lanvifen.bingo.httpPlus;

import android.content.Context;

import androidx.annotation.Nullable;

import com.lanvifen.bingo.httpPlus.callback.DownloadCallback;
import com.lanvifen.bingo.utils.CFileUtils;
import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.interfaces.ProgressCallBack;
import com.lanvifen.http.okgoclient.exception.ResultException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NetworkRequestWrapper {

    /**
     * The context is not kept.
     */
    public NetworkRequestWrapper(Context context) {

    }

    /**
     * 文件下载
     *
     * @param url      请求路径
     * @param tag      参数
     * @param dir      存储目录
     * @param fileName 文件名称
     * @param callback 回调
     */
    public void download(String url, Object tag, @Nullable String dir, String fileName, DownloadCallback callback) {
        downloadWithCallback(url, tag, dir, fileName, 34, callback);
    }

    /**
     * 文件下载
     *
     * @param url      请求路径
     * @param tag      参数
     * @param dir      存储目录
     * @param fileName 文件名称
     * @param timeType 时间类型
     * @param callback 回调
     */
    public void downloadWithCallback(String url, @Nullable Object tag, @Nullable String dir, @Nullable String fileName, int timeType, DownloadCallback callback) {
        long startTime = System.currentTimeMillis();

        String tempFileName = fileName + ".tmp";
        // dir is joined to the name without a separator, so it needs a trailing one: dir
        // "/data/dl/" and fileName "a.apk" give "/data/dl/a.apk.tmp" and "/data/dl/a.apk". A null
        // dir or fileName becomes the text null in the path.
        final String tempFilePath = dir + tempFileName;
        final String reNamePath = dir + fileName;

        HttpProxy.getInstance().download(url, tag, null, dir, tempFileName, true, new ProgressCallBack() {
            @Override
            public void onProgress(float progress, long current, long total) {
                if (callback != null) {
                    callback.onLoading(progress);
                }
            }

            @Override
            public void onCacheSuccess(String path) {
                // The rename happens before the callback, so the final file is in place when
                // onSuccess runs; the path handed on is the one the download layer reports.
                CFileUtils.rename(tempFilePath, reNamePath);
                if (callback != null) {
                    callback.onSuccess(path, System.currentTimeMillis() - startTime);
                }
            }

            @Override
            public void onError(int code, Throwable throwable) {
                // Every error is cast to ResultException, so any other Throwable fails here.
                ResultException error = (ResultException) throwable;
                if (callback != null) {
                    callback.onFailure(code, error.getToast(), System.currentTimeMillis() - startTime);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String path) {
                // Same handling as onCacheSuccess.
                CFileUtils.rename(tempFilePath, reNamePath);
                if (callback != null) {
                    callback.onSuccess(path, System.currentTimeMillis() - startTime);
                }
            }
        });
    }

    /**
     * Source-retained marker with no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadFormat {
    }
}
