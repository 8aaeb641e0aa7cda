/*
 * Runs file downloads through OkDownload from one shared instance, keyed by a caller-chosen
 * saveTag. The public start looks for the tag's task in OkDownload's memory, then in
 * DownloadManager's stored progress. Only if both miss does it build a GET request and save a new
 * task. It then registers a listener under the same tag that turns OkDownload events into
 * BaseProgressCallBack calls, and starts, resumes or restarts the task by its status. pause and
 * remove find tasks by that tag.
 */
package com.lanvifen.http.okgoclient.service;

import com.lanvifen.http.common.imp.BaseProgressCallBack;
import com.lanvifen.http.okgoclient.ConfigManager;
import com.lanvifen.http.okgoclient.constant.NetworkCode;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.rx.RxHttp;
import com.lanvifen.http.okgoclient.rx.RxHttps;
import com.lanvifen.http.okgoclient.utils.FileUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.exception.StorageException;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.Map;

import okhttp3.internal.http2.StreamResetException;

public class DownloadService {

    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static final DownloadService ourInstance = new DownloadService();

    private DownloadService() {
    }

    public static DownloadService getInstance() {
        return ourInstance;
    }

    /**
     * Status 1 or 2 leaves the task as it is. Any status other than 1, 2 or 5 calls start().
     * Status 5 calls start() only if the file is still on disk with the recorded size; otherwise it
     * calls restart().
     */
    private void checkStatusAndStart(DownloadTask task) {
        int status = task.progress.status;
        switch (status) {
            case Progress.WAITING:
            case Progress.LOADING:
                break;
            default:
                if (status != Progress.FINISH) {
                    task.start();
                } else {
                    long fileSize = task.progress.totalSize;
                    if (checkFileExists(task.progress.filePath, fileSize)) {
                        task.start();
                    } else {
                        task.restart();
                    }
                }
        }

    }

    /**
     * False for a null path, a missing file or a length that differs from the recorded size; e.g.
     * a recorded size of 2048 with 2000 bytes on disk gives false, and checkStatusAndStart then
     * restarts instead of starting.
     */
    private boolean checkFileExists(String filePath, long fileSize) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.length() == fileSize;
    }

    /**
     * The listener is registered with saveTag as its tag, the same key the task was created under.
     * downloadCallback may be null; every forwarding method checks it, so a null callback
     * downloads silently.
     */
    private void registerCallback(DownloadTask downloadTask, final BaseProgressCallBack downloadCallback, String saveTag) {
        downloadTask.register(new DownloadListener(saveTag) {

            @Override
            public void onStart(Progress progress) {
                if (downloadCallback != null) {
                    downloadCallback.onStart();
                }
            }

            @Override
            public void onProgress(Progress progress) {
                // Progress events whose status is PAUSE are not forwarded.
                if (progress.status == Progress.PAUSE) {
                    return;
                }
                if (downloadCallback != null) {
                    downloadCallback.onProgress(progress.fraction, progress.currentSize, progress.totalSize);
                }
            }

            @Override
            public void onError(Progress progress) {
                Throwable ke = progress.exception;
                // For this error type the task's restart() is called and the callback hears nothing,
                // not even onFinish.
                if (ke instanceof StorageException) {
                    downloadTask.restart();
                } else {
                    if (downloadCallback != null) {
                        ResultException exception = null;
                        // A ResultException keeps its own toast code. A StreamResetException with
                        // NO_ERROR maps to the no-network code, while CANCEL returns at once, so a
                        // cancelled stream reports neither onError nor onFinish. Any other reset
                        // code or throwable leaves exception null and falls to the default code
                        // below.
                        if (ke instanceof ResultException) {
                            exception = (ResultException) ke;
                        } else if (ke instanceof StreamResetException) {
                            StreamResetException stream = (StreamResetException) ke;
                            switch (stream.errorCode) {
                                case NO_ERROR:
                                    exception = ResultException.createResultException(NetworkCode.TOAST_CODE_NO_NET, NetworkCode.TOAST_MESSAGE_NO_NET, progress.request.getRequest(), null, ke);
                                    break;
                                case CANCEL:
                                    return;
                            }
                        }
                        if (exception == null) {
                            exception = ResultException.createResultException(NetworkCode.TOAST_CODE_DEFAULT, NetworkCode.TOAST_MESSAGE_DEFAULT, progress.request.getRequest(), null, ke);
                        }
                        // onError comes before onFinish, so onFinish closes both the error path
                        // and the success path that reach the callback.
                        downloadCallback.onError(exception.getToastCode(), exception);
                        downloadCallback.onFinish();
                    }
                }
            }

            @Override
            public void onFinish(File file, Progress progress) {
                if (downloadCallback != null) {
                    // Reports the saved file's path, then onFinish, in the same order as the error
                    // path.
                    downloadCallback.onSuccess(file.getPath());
                    downloadCallback.onFinish();
                }
            }

            @Override
            public void onRemove(Progress progress) {

            }
        });
    }

    /**
     * Looks the task up by the same saveTag start used; an unknown tag does nothing.
     */
    public void remove(String saveTag) {
        DownloadTask downloadTask = OkDownload.getInstance().getTaskMap().get(saveTag);
        if (downloadTask != null) {
            downloadTask.remove(true);
        }
    }

    public void removeAll() {
        OkDownload.getInstance().removeAll(true);
    }

    /**
     * An unknown tag does nothing.
     */
    public void pause(String saveTag) {
        DownloadTask downloadTask = OkDownload.getInstance().getTaskMap().get(saveTag);
        if (downloadTask != null) {
            downloadTask.pause();
        }
    }

    public void pauseAll() {
        OkDownload.getInstance().pauseAll();
    }

    /**
     * Builds a task keyed and tagged by the URL itself and sent through the OkHttpClient held by
     * ConfigManager; a null folder or fileName falls back to the configured folder or a name taken
     * from the URL.
     */
    private DownloadTask createDownloadTask(String url, String folder, String fileName) {
        Request request;

        request = OkGo.get(url);

        request.tag(url);
        GetRequest requestWithTag = (GetRequest) request;
        requestWithTag.client(ConfigManager.getInstance().getOkHttpClient());

        if (folder == null) {
            folder = ConfigManager.getInstance().getConfig().getFolder();
        }
        if (fileName == null) {
            fileName = FileUtils.getFileNameFromUrl(url);
        }

        DownloadTask downloadTask = OkDownload.request(url, requestWithTag);
        downloadTask.folder(folder);
        downloadTask.fileName(fileName);
        // save() stores the task's progress, which lets a later start with the same key restore it
        // through DownloadManager.
        downloadTask.save();
        return downloadTask;
    }

    /**
     * The listener is registered before the task is started, so events raised by start() or
     * restart() already reach the callback.
     */
    private void start(DownloadTask downloadTask, BaseProgressCallBack downloadCallback) {
        String saveTag = downloadTask.progress.tag;

        registerCallback(downloadTask, downloadCallback, saveTag);

        checkStatusAndStart(downloadTask);
    }

    /**
     * Uses saveTag as the URL too, with no headers or params and the plain RxHttp builder.
     */
    public void start(String saveTag, String folder, String fileName,
                      final BaseProgressCallBack downloadCallback) {
        start(saveTag, saveTag, folder, fileName, null, null, false, downloadCallback);
    }

    /**
     * A task still in memory is reused as it is and a stored progress is restored, so in both
     * cases url, folder, fileName, headers, params and https are ignored; they shape only a
     * brand-new task.
     */
    public void start(String saveTag, String url, String folder, String fileName,
                      Map<String, String> headers, Map<String, String> params, boolean https,
                      final BaseProgressCallBack downloadCallback) {
        DownloadTask downloadTask;

        downloadTask = OkDownload.getInstance().getTask(saveTag);

        if (downloadTask == null) {

            Progress progress = DownloadManager.getInstance().get(saveTag);
            if (progress != null) {
                downloadTask = OkDownload.restore(progress);
            } else {

                Request request;
                // The https flag only picks which builder, RxHttps or RxHttp, makes the GET
                // request.
                if (https) {
                    request = RxHttps.getInstance().get(url);
                } else {
                    request = RxHttp.getInstance().get(url);
                }
                request.params(headers, true);
                request.tag(saveTag);
                if (params != null && !params.isEmpty()) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        request.headers(entry.getKey(), entry.getValue());
                    }
                }

                // A null folder falls back to the configured folder, and a null fileName to a name
                // taken from the URL.
                if (folder == null) {
                    folder = ConfigManager.getInstance().getConfig().getFolder();
                }
                if (fileName == null) {
                    fileName = FileUtils.getFileNameFromUrl(url);
                }

                // Keyed by saveTag rather than the URL, so getTask, pause and remove find it by
                // the caller's tag, and two tags can download the same URL.
                downloadTask = OkDownload.request(saveTag, request);
                downloadTask.folder(folder);
                downloadTask.fileName(fileName);
                downloadTask.save();
            }
        }

        start(downloadTask, downloadCallback);
    }

}
