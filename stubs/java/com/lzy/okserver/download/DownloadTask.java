/*
 * Stand-in for OkServer's DownloadTask (com.lzy.okserver.download.DownloadTask): a keyed,
 * resumable download into folder/fileName. A restarted task asks for the rest with a Range
 * header. Listener methods run on the main thread, each with a snapshot of the progress.
 */
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.exception.StorageException;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {
    private static final long REFRESH_NANOS = 100_000_000L;

    public Progress progress;
    private final Map<Object, DownloadListener> listeners = new ConcurrentHashMap<>();
    private volatile Call call;
    /** Each start gets a new id; a run that is no longer the latest stops and reports nothing. */
    private volatile int runId;
    private final Object runLock = new Object();

    public DownloadTask(String tag, Request<?, ? extends Request> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.status = Progress.NONE;
        progress.request = request;
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    /** One per listener tag */
    public DownloadTask register(DownloadListener listener) {
        if (listener != null) listeners.put(listener.tag, listener);
        return this;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public void start() {
        int status = progress.status;
        if (status == Progress.NONE || status == Progress.PAUSE || status == Progress.ERROR) {
            progress.status = Progress.NONE;
            post((l, p) -> l.onStart(p));
            progress.status = Progress.WAITING;
            post((l, p) -> l.onProgress(p));
            final int id = ++runId;
            OkDownload.getInstance().executor().execute(() -> {
                synchronized (runLock) {
                    run(id);
                }
            });
        } else if (status == Progress.FINISH) {
            File file = progress.filePath == null ? null : new File(progress.filePath);
            if (file != null && file.exists() && file.length() == progress.totalSize) {
                postFinish(file);
            } else {
                postError(new StorageException("the file of the task with tag " + progress.tag
                        + " may be invalid or damaged, call restart() to download again"));
            }
        }
    }

    /** From the first byte */
    public void restart() {
        pause();
        if (progress.filePath != null) new File(progress.filePath).delete();
        progress.status = Progress.NONE;
        progress.currentSize = 0;
        progress.totalSize = -1;
        progress.fraction = 0;
        progress.exception = null;
        save();
        start();
    }

    public void pause() {
        int status = progress.status;
        if (status == Progress.WAITING) {
            postPause();
        } else if (status == Progress.LOADING) {
            // The running loop sees the status, stops and reports the pause.
            progress.status = Progress.PAUSE;
            Call running = call;
            if (running != null) running.cancel();
        }
    }

    public DownloadTask remove(boolean deleteFile) {
        pause();
        if (deleteFile && progress.filePath != null) new File(progress.filePath).delete();
        DownloadManager.getInstance().delete(progress.tag);
        OkDownload.getInstance().getTaskMap().remove(progress.tag);
        post((l, p) -> l.onRemove(p));
        return this;
    }

    private void run(int id) {
        if (id != runId || progress.status != Progress.WAITING) return;
        progress.status = Progress.LOADING;
        long start = progress.currentSize;
        File file = progress.filePath == null ? null : new File(progress.filePath);
        if (start > 0 && (file == null || !file.exists() || file.length() < start)) start = 0;
        progress.request.headers("Range", "bytes=" + start + "-");
        Response response = null;
        try {
            call = progress.request.newCall();
            if (progress.status != Progress.LOADING) {
                postPause();
                return;
            }
            response = call.execute();
            int code = response.code();
            if (code == 404 || code >= 500) {
                postError(new HttpException(code, response.message()));
                return;
            }
            ResponseBody body = response.body();
            if (body == null) {
                postError(new IOException("response has no body"));
                return;
            }
            if (code != 206) start = 0;
            if (start == 0) progress.totalSize = body.contentLength();
            String name = progress.fileName;
            if (name == null || name.isEmpty()) {
                java.util.List<String> segments = response.request().url().pathSegments();
                name = segments.isEmpty() ? "download" : segments.get(segments.size() - 1);
                progress.fileName = name;
            }
            File dir = new File(progress.folder);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                postError(new StorageException("create folder failed: " + progress.folder));
                return;
            }
            file = new File(dir, name);
            progress.filePath = file.getAbsolutePath();
            if (start == 0 && file.exists()) file.delete();
            progress.currentSize = start;
            save();
            download(body.byteStream(), file, start, id);
        } catch (IOException e) {
            if (id != runId) return;
            if (progress.status == Progress.PAUSE) {
                postPause();
            } else {
                postError(e);
            }
            return;
        } finally {
            if (response != null) response.close();
            call = null;
        }
        if (id != runId) return;
        if (progress.status == Progress.PAUSE) {
            postPause();
        } else if (progress.totalSize <= 0 || file.length() == progress.totalSize) {
            progress.totalSize = file.length();
            progress.fraction = 1f;
            progress.status = Progress.FINISH;
            post((l, p) -> l.onProgress(p));
            postFinish(file);
        } else {
            postError(new StorageException("downloaded " + file.length() + " of " + progress.totalSize + " bytes"));
        }
    }

    private void download(InputStream in, File file, long start, int id) throws IOException {
        try (InputStream input = in; RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(start);
            out.seek(start);
            byte[] buffer = new byte[8192];
            long last = System.nanoTime();
            int len;
            while (id == runId && progress.status == Progress.LOADING && (len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                progress.currentSize += len;
                progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1.0f / progress.totalSize : 0;
                long now = System.nanoTime();
                if (now - last >= REFRESH_NANOS) {
                    last = now;
                    post((l, p) -> l.onProgress(p));
                }
            }
        }
    }

    private void postPause() {
        progress.status = Progress.PAUSE;
        save();
        post((l, p) -> l.onProgress(p));
    }

    private void postError(Throwable e) {
        progress.status = Progress.ERROR;
        progress.exception = e;
        save();
        post((l, p) -> l.onError(p));
    }

    private void postFinish(File file) {
        save();
        post((l, p) -> l.onFinish(file, p));
    }

    private interface Event {
        void on(DownloadListener listener, Progress progress);
    }

    private void post(Event event) {
        final Progress state = progress.copy();
        OkGo.runOnUiThread(() -> {
            for (DownloadListener listener : listeners.values()) event.on(listener, state);
        });
    }
}
