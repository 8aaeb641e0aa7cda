/*
 * Downloads a batch of URLs one file at a time and reports overall byte progress and per-file
 * results through a NetworkBatchFileCallBack. download builds one task per non-empty URL and notes
 * the files already on disk. callSize then sends a HEAD request for each missing file, sums all
 * sizes into allTotalSize and starts the sequential chain. download() walks mTaskList by index
 * until the last task triggers onFinished and reset. A non-empty mTaskList marks a run as in
 * progress, so new calls are ignored until reset clears it.
 */
package com.lanvifen.http.okgoclient.service;

import androidx.annotation.FloatRange;

import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.imp.BaseProgressCallBack;
import com.lanvifen.http.common.utils.Utils;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.interfaces.NetworkBatchFileCallBack;
import com.lanvifen.http.okgoclient.rx.RxHttp;
import com.lanvifen.http.okgoclient.rx.convert.JsonConvert;
import com.lanvifen.http.okgoclient.rx.transforme.SchedulerTransformer;
import com.lanvifen.http.okgoclient.utils.FileUtils;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.model.Result;
import com.lzy.okgo.request.base.Request;
import com.lzy.okrx2.adapter.ObservableResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class DownloadListService {

    /**
     * 下载状态对应的回调
     */
    private NetworkBatchFileCallBack callBack;

    /**
     * Tag given to every file download so that cancel can stop them all through cancelTag; reset
     * does not clear it.
     */
    private Object tag;

    /**
     * 缓存下载文件任务列表
     */
    private List<DownloadListTask> mTaskList = new ArrayList<>();

    /**
     * 开始下载的时间
     */
    private long startTime;
    /**
     * 当前下载的时间
     */
    private long currentStartTime;

    /**
     * 所有文件的总大小
     */
    private long allTotalSize;
    /**
     * 已经下载完成文件的大小
     */
    private long downloadSize;

    /*
     * 任务成功数
     */
    private int successNum;

    /*
     * 任务总数
     */
    private int totalNum;

    /**
     * 当前下载的文件索引
     */
    private int index;

    /**
     * All files go into one directory, and blank URLs are skipped, so three URLs with one blank
     * make two tasks. If every URL is blank, the run ends at once with 0 of 0 succeeded.
     */
    public void download(Object tag, List<String> urlList, String destFileDir, NetworkBatchFileCallBack callBack) {
        if (Utils.isEmpty(urlList))
            throw new IllegalArgumentException("urlList不能为空");

        if (!mTaskList.isEmpty()) //正在下载，防止多次调用
            return;
        this.tag = tag;
        this.callBack = callBack;
        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            if (Utils.isEmpty(url)) continue;
            addTask(url, destFileDir);
        }
        callSize();
    }

    /**
     * Pairs urlList and destFileDirList by position; skipping an empty URL also skips its
     * directory, so later pairs stay aligned.
     */
    public void download(Object tag, List<String> urlList, List<String> destFileDirList, NetworkBatchFileCallBack callBack) {
        if (Utils.isEmpty(urlList) || Utils.isEmpty(destFileDirList))
            throw new IllegalArgumentException("urlList或destFileDirList为空");
        if (urlList.size() != destFileDirList.size())
            throw new IllegalArgumentException("urlList.size()!=pathList.size()");

        if (!mTaskList.isEmpty()) //正在下载，防止多次调用
            return;
        this.tag = tag;
        this.callBack = callBack;
        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            if (url == null || url.length() == 0) continue;
            addTask(url, destFileDirList.get(i));
        }
        callSize();
    }

    /**
     * The file name is derived from the URL. A file already present is marked as existing, and its
     * length on disk counts toward the total.
     */
    private void addTask(String url, String destFileDir) {
        DownloadListTask task = new DownloadListTask(url, destFileDir);
        String filename = FileUtils.getFileNameFromUrl(url);
        task.setFileName(filename);
        File file = new File(destFileDir, filename);
        task.setPath(file.getAbsolutePath());
        boolean exists = file.exists();
        task.setExists(exists);
        if (exists)
            task.setSize(file.length());
        mTaskList.add(task);
    }

    /**
     * Sizes every missing file before any download starts, then hands control to download() on the
     * main thread.
     */
    private void callSize() {
        Observable.fromIterable(mTaskList)
                .filter(new Predicate<DownloadListTask>() {
                    @Override
                    public boolean test(DownloadListTask task) throws Exception {
                        // Files already on disk need no HEAD request, because addTask already
                        // recorded their size.
                        return !task.isExists();
                    }
                })
                .flatMap(new Function<DownloadListTask, ObservableSource<DownloadListTask>>() {
                    @Override
                    public ObservableSource<DownloadListTask> apply(final DownloadListTask task) throws Exception {
                        Request request = RxHttp.getInstance().head(task.getUrl());
                        request.converter(new JsonConvert<Response>() {
                        });
                        // HEAD 请求获取文件大小
                        return ((Observable<Result<Response>>) request.adapt(new ObservableResult<>())).flatMap(
                                new Function<Result<Response>, ObservableSource<DownloadListTask>>() {
                                    @Override
                                    public ObservableSource<DownloadListTask> apply(Result<Response> result) throws Exception {
                                        // A missing or non-numeric content-length throws
                                        // NumberFormatException and leaves the task invalid. The
                                        // task then carries result.error(), which handleTask
                                        // reports as that file's failure.
                                        if (!result.isError()) {
                                            Response<Response> body = result.response();
                                            if (body != null) {
                                                Headers headers = body.headers();
                                                if (headers != null) {
                                                    try {
                                                        long length = Long.parseLong(headers.get("content-length"));
                                                        task.setValid(true);
                                                        task.setSize(length);
                                                        return Observable.just(task);
                                                    } catch (NumberFormatException nfe) {
                                                        nfe.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        Throwable throwable = result.error();
                                        task.setThrowable(throwable);
                                        return Observable.just(task);
                                    }
                                }
                        );
                    }
                })
                .toList()
                .map(new Function<List<DownloadListTask>, Long>() {
                    @Override
                    public Long apply(List<DownloadListTask> list) throws Exception {
                        // Sums over mTaskList rather than the filtered list, so files on disk
                        // count too, and invalid tasks add nothing. For example, one existing
                        // 200-byte file plus HEAD sizes 300 and 500 gives an allTotalSize of 1000.
                        long size = 0;
                        for (DownloadListTask task : mTaskList) {
                            size += task.getSize();
                        }
                        return size;
                    }
                })
                .toObservable()
                .compose(SchedulerTransformer.apply())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // totalNum, startTime and onStart are set here, before any file is
                        // downloaded.
                        startCallback();
                    }

                    @Override
                    public void onNext(Long size) {
                        allTotalSize = size;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If the size pass fails, downloading still goes ahead, and allTotalSize
                        // stays 0.
                        e.printStackTrace();
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // The sequential downloads start only once the total size is known.
                        download();
                    }
                });
    }

    private void download() {
        if (mTaskList == null)
            return;
        // index runs from 0 up to totalNum. At the end, the finish callback reports the success
        // count, the total and the time elapsed since startTime, and reset then readies the
        // service for a new batch.
        if (index < totalNum) {
            DownloadListTask task = mTaskList.get(index);
            if (task == null)
                nextDownload();
            else
                handleTask(task);
        } else {
            _onFinished(successNum, totalNum, System.currentTimeMillis() - startTime);
            reset();
        }
    }

    private void handleTask(DownloadListTask task) {
        // An existing file adds its size to downloadSize and counts as a success with a cost of 0.
        // With the 200-byte file above and a total of 1000, progress reports 0.2.
        if (task.isExists()) {
            downloadSize += task.getSize();
            _onLoading((downloadSize * 1.0f / allTotalSize));
            _onFileSuccess(task.getUrl(), task.getPath(), 0);
            successNum++;
            nextDownload();
        } else if (task.isValid()) {
            realDownload(task);
        } else {
            // An invalid task uses its stored throwable if that is a ResultException and wraps it
            // otherwise. Its toast code and message then become the failure report.
            Throwable throwable = task.getThrowable();
            ResultException resultException = null;
            if (throwable != null && throwable instanceof ResultException)
                resultException = (ResultException) throwable;
            if (resultException == null)
                resultException = new ResultException(throwable);
            _onFileFailed(task.getUrl(), resultException.getToastCode(), resultException.getToastMessage(), 0);
            nextDownload();
        }
    }

    /**
     * Each step calls download() again, so tasks that need no network, such as existing or invalid
     * ones, are passed through by direct recursion.
     */
    private void nextDownload() {
        index++;
        download();
    }

    private void realDownload(DownloadListTask task) {
        final String url = task.getUrl();
        HttpProxy.getInstance().download(url, tag, null, task.getDestFileDir(), task.getFileName(), false, new BaseProgressCallBack() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                successNum++;
                _onFileSuccess(url, s, System.currentTimeMillis() - currentStartTime);
            }

            @Override
            public void onError(int code, Throwable t) {
                super.onError(code, t);
                String error = t instanceof ResultException ? ((ResultException) t).getToast() : t.getMessage();
                _onFileFailed(url, code, error, System.currentTimeMillis() - currentStartTime);
            }

            @Override
            public void onFinish() {
                // The chain moves to the next file only from onFinish, never from onSuccess or
                // onError.
                super.onFinish();
                nextDownload();
            }

            @Override
            public void onProgress(float progress, long current, long total) {
                super.onProgress(progress, current, total);
                // downloadSize grows only when a file completes, and partial bytes are added just
                // for the report. For example, 150 of 300 bytes with 200 already done and a total
                // of 1000 reports 0.35.
                if (current == total) {
                    downloadSize += total;
                    _onLoading((downloadSize * 1.0f / allTotalSize));
                } else
                    _onLoading(((downloadSize + current) * 1.0f / allTotalSize));
            }

            @Override
            public void onStart() {
                super.onStart();
                // The per-file cost passed to onFileSuccess and onFileFailed is measured from this
                // moment.
                currentStartTime = System.currentTimeMillis();
            }
        });
    }

    private void startCallback() {
        totalNum = mTaskList.size();
        startTime = System.currentTimeMillis();
        _onStart();
    }

    private void _onStart() {
        if (callBack != null)
            callBack.onStart();
    }

    private void _onLoading(@FloatRange(from = 0.0f, to = 1.0f) float progress) {
        if (callBack != null)
            callBack.onLoading(progress);
    }

    private void _onFileSuccess(String url, String path, long cost) {
        if (callBack != null)
            callBack.onFileSuccess(url, path, cost);
    }

    private void _onFileFailed(String url, int errorCode, String msg, long cost) {
        if (callBack != null)
            callBack.onFileFailed(url, errorCode, msg, cost);
    }

    private void _onFinished(int success, int total, long time) {
        if (callBack != null)
            callBack.onFinished(success, total, time);
    }

    /**
     * Clearing mTaskList ends the in-progress state that download checks. Dropping callBack means
     * later events from a cancelled run are not forwarded.
     */
    private void reset() {
        callBack = null;
        mTaskList.clear();

        currentStartTime = 0;
        allTotalSize = 0;
        downloadSize = 0;
        successNum = 0;

        startTime = 0;
        totalNum = 0;
        index = 0;
    }

    public void cancel() {
        // Read before reset, because reset empties the list that signals a running batch.
        boolean downloading = !mTaskList.isEmpty();
        reset();
        if (downloading)//正在下载
            HttpProxy.getInstance().cancelTag(tag);
    }
}
