/*
 * Stand-in for OkServer's OkDownload (com.lzy.okserver.OkDownload): the keyed download tasks and
 * the threads they run on.
 */
package com.lzy.okserver;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();
    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "OkDownload");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * No default download folder is set here, unlike OkServer's OkDownload, which starts every new
     * task in a download folder on external storage; a task here gets its folder only from
     * folder() or a restored Progress.
     */
    private OkDownload() {
    }

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public DownloadTask getTask(String tag) {
        return tag == null ? null : taskMap.get(tag);
    }

    public void pauseAll() {
        for (DownloadTask task : new ArrayList<>(taskMap.values())) task.pause();
    }

    public void removeAll(boolean deleteFile) {
        for (DownloadTask task : new ArrayList<>(taskMap.values())) task.remove(deleteFile);
    }

    /** The task of the tag, made if there is none */
    public static DownloadTask request(String tag, Request<?, ? extends Request> request) {
        return INSTANCE.taskMap.computeIfAbsent(tag, key -> new DownloadTask(key, request));
    }

    public static DownloadTask restore(Progress progress) {
        return INSTANCE.taskMap.computeIfAbsent(progress.tag, key -> new DownloadTask(progress));
    }

    public ExecutorService executor() {
        return executor;
    }
}
