/*
 * Stand-in for OkGo's DownloadManager (com.lzy.okgo.db.DownloadManager): the saved Progress of
 * each download task by tag, kept in memory.
 */
package com.lzy.okgo.db;

import com.lzy.okgo.model.Progress;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final Map<String, Progress> progressMap = new ConcurrentHashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** The saved progress of the tag, or null */
    public Progress get(String tag) {
        return tag == null ? null : progressMap.get(tag);
    }

    public void replace(Progress progress) {
        progressMap.put(progress.tag, progress);
    }

    public void delete(String tag) {
        progressMap.remove(tag);
    }
}
