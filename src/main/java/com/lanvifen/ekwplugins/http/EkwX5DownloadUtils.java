/*
 * Downloads a list of audio URLs into a folder through DownloadListService and reports progress to
 * one callback. Every report hands over the same EkwDownloadData object, mutated in place between
 * calls. Per-file success and failure callbacks count finished files in mIndex and collect local
 * paths. Once every file has finished, the collected list is published with progress 100. If the
 * network is reported as "0" on a failure, or every file failed, loadingFailed is set instead.
 */
package com.lanvifen.ekwplugins.http;

import android.content.Context;

import com.lanvifen.ekwplugins.data.EkwDownloadData;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.utils.DeviceInfoUtils;
import com.lanvifen.http.okgoclient.interfaces.NetworkBatchFileCallBack;
import com.lanvifen.http.okgoclient.service.DownloadListService;

import java.util.ArrayList;
import java.util.List;

/**
 * function:Audio download
 */
public class EkwX5DownloadUtils {

    private static final String TAG = "EkwX5DownloadUtils";
    /**
     * Put into the path list in place of a file that failed to download.
     */
    private static final String FAILED_DOWNLOAD_FILE = "null";

    private Context mCtx;
    private DownloadListService downloadListService;
    private EkwDownloadData mProgressData;
    private EkwX5DownloadCallback mDownloadCb;
    private int mIndex;     //The nth file
    private int mTotal;     //Total number of files
    private int mFailedCount;
    /**
     * Paths are appended in the order file callbacks arrive, with the placeholder for failures;
     * the list is cleared at the start of each batch.
     */
    private List<String> mLocalPaths = new ArrayList<>();

    public interface EkwX5DownloadCallback {
        void onProgress(EkwDownloadData progress);
    }

    public EkwX5DownloadUtils(Context ctx, EkwJsBridge.CommonData commonData, EkwX5DownloadCallback downCb) {
        mCtx = ctx;
        mDownloadCb = downCb;
        mProgressData = new EkwDownloadData();
        downloadListService = new DownloadListService();
    }

    public void cancelAll() {
        if (downloadListService != null)
            downloadListService.cancel();
    }

    public void downloadBatch(List<String> urls, String folderName) {
        // A null or empty list returns without any callback.
        if (urls == null || urls.size() <= 0) return;
        mIndex = 0;
        mFailedCount = 0;
        mTotal = urls.size();
        mLocalPaths.clear();
        // All counters and the shared progress object are reset, so calling again starts a fresh
        // batch.
        mProgressData.reset();
        downloadListService.download(mCtx, urls, folderName, new NetworkBatchFileCallBack() {

            @Override
            public void onStart() {
                //Nothing
            }

            @Override
            public void onFileSuccess(String url, String localPath, long downloadTime) {
                // mIndex counts both successes and failures, so it reaches mTotal only after the
                // last file finishes either way.
                mIndex++;
                if (mDownloadCb != null) {
                    mLocalPaths.add(localPath);
                    // Example: three URLs with one success and two failures end here or in the
                    // failure branch at mIndex 3, publishing [path, "null", "null"] with progress
                    // 100.
                    if (mIndex == mTotal) {
                        mProgressData.loadingProgress = 100;
                        mProgressData.localAudioSrcArr = mLocalPaths;
                    }
                    mDownloadCb.onProgress(mProgressData);
                }
            }

            @Override
            public void onFileFailed(String url, int reqTag, String errMsg, long downloadTime) {
                mIndex++;
                mFailedCount++;
                // A failure counts as total only when the network check returns "0" or every file
                // has failed; with 3 URLs all failing, the third failure sets loadingFailed and
                // clears the path array.
                if ("0".equals(DeviceInfoUtils.getNetworkString(mCtx)) || mFailedCount == mTotal) {//No network or all failed
                    mProgressData.loadingFailed = true;
                    mProgressData.localAudioSrcArr = null;
                    mLocalPaths.add(FAILED_DOWNLOAD_FILE);
                } else {//Custom download failure file address
                    mLocalPaths.add(FAILED_DOWNLOAD_FILE);
                    if (mIndex == mTotal) {
                        mProgressData.loadingProgress = 100;
                        mProgressData.localAudioSrcArr = mLocalPaths;
                    }
                }
                if (mDownloadCb != null) {
                    mDownloadCb.onProgress(mProgressData);
                }
            }

            @Override
            public void onLoading(float progress) {
                //Set download progress
                if (mDownloadCb != null) {
                    mProgressData.localAudioSrcArr = null;
                    // Scales a fraction to whole percent by truncation, e.g. 0.375 becomes 37; the
                    // path array is cleared so in-progress reports carry no paths.
                    mProgressData.loadingProgress = (int) (progress * 100);
                    mDownloadCb.onProgress(mProgressData);
                }
            }

            @Override
            public void onFinished(int success, int failed, long downloadTime) {
                //Nothing
            }
        });
    }
}
