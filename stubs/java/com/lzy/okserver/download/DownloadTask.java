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

    /** progress */
    public Progress a_4;
    private final Map<Object, DownloadListener> listeners = new ConcurrentHashMap<>();
    private volatile Call call;
    /** Each start gets a new id; a run that is no longer the latest stops and reports nothing. */
    private volatile int runId;
    private final Object runLock = new Object();

    public DownloadTask(String tag, Request<?, ? extends Request> request) {
        a_4 = new Progress();
        a_4.a_4 = tag;
        a_4.b = request.u();
        a_4.j = Progress.NONE;
        a_4.m = request;
    }

    public DownloadTask(Progress progress) {
        a_4 = progress;
    }

    /** register(listener), one per listener tag */
    public DownloadTask m(DownloadListener listener) {
        if (listener != null) listeners.put(listener.tag, listener);
        return this;
    }

    /** folder */
    public DownloadTask d(String folder) {
        a_4.c = folder;
        return this;
    }

    /** fileName */
    public DownloadTask c(String fileName) {
        a_4.e = fileName;
        return this;
    }

    /** save */
    public DownloadTask p() {
        DownloadManager.r().replace(a_4);
        return this;
    }

    /** start */
    public void q() {
        int status = a_4.j;
        if (status == Progress.NONE || status == Progress.PAUSE || status == Progress.ERROR) {
            a_4.j = Progress.NONE;
            post((l, p) -> l.onStart(p));
            a_4.j = Progress.WAITING;
            post((l, p) -> l.onProgress(p));
            final int id = ++runId;
            OkDownload.b().executor().execute(() -> {
                synchronized (runLock) {
                    run(id);
                }
            });
        } else if (status == Progress.FINISH) {
            File file = a_4.d == null ? null : new File(a_4.d);
            if (file != null && file.exists() && file.length() == a_4.g) {
                postFinish(file);
            } else {
                postError(new StorageException("the file of the task with tag " + a_4.a_4
                        + " may be invalid or damaged, call restart() to download again"));
            }
        }
    }

    /** restart: from the first byte */
    public void o() {
        e();
        if (a_4.d != null) new File(a_4.d).delete();
        a_4.j = Progress.NONE;
        a_4.h = 0;
        a_4.g = -1;
        a_4.f_4 = 0;
        a_4.q = null;
        p();
        q();
    }

    /** pause */
    public void e() {
        int status = a_4.j;
        if (status == Progress.WAITING) {
            postPause();
        } else if (status == Progress.LOADING) {
            // The running loop sees the status, stops and reports the pause.
            a_4.j = Progress.PAUSE;
            Call running = call;
            if (running != null) running.cancel();
        }
    }

    /** remove(deleteFile) */
    public DownloadTask n(boolean deleteFile) {
        e();
        if (deleteFile && a_4.d != null) new File(a_4.d).delete();
        DownloadManager.r().delete(a_4.a_4);
        OkDownload.b().d().remove(a_4.a_4);
        post((l, p) -> l.onRemove(p));
        return this;
    }

    private void run(int id) {
        if (id != runId || a_4.j != Progress.WAITING) return;
        a_4.j = Progress.LOADING;
        long start = a_4.h;
        File file = a_4.d == null ? null : new File(a_4.d);
        if (start > 0 && (file == null || !file.exists() || file.length() < start)) start = 0;
        a_4.m.w("Range", "bytes=" + start + "-");
        Response response = null;
        try {
            call = a_4.m.newCall();
            if (a_4.j != Progress.LOADING) {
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
            if (start == 0) a_4.g = body.contentLength();
            String name = a_4.e;
            if (name == null || name.isEmpty()) {
                java.util.List<String> segments = response.request().url().pathSegments();
                name = segments.isEmpty() ? "download" : segments.get(segments.size() - 1);
                a_4.e = name;
            }
            File dir = new File(a_4.c);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                postError(new StorageException("create folder failed: " + a_4.c));
                return;
            }
            file = new File(dir, name);
            a_4.d = file.getAbsolutePath();
            if (start == 0 && file.exists()) file.delete();
            a_4.h = start;
            p();
            download(body.byteStream(), file, start, id);
        } catch (IOException e) {
            if (id != runId) return;
            if (a_4.j == Progress.PAUSE) {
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
        if (a_4.j == Progress.PAUSE) {
            postPause();
        } else if (a_4.g <= 0 || file.length() == a_4.g) {
            a_4.g = file.length();
            a_4.f_4 = 1f;
            a_4.j = Progress.FINISH;
            post((l, p) -> l.onProgress(p));
            postFinish(file);
        } else {
            postError(new StorageException("downloaded " + file.length() + " of " + a_4.g + " bytes"));
        }
    }

    private void download(InputStream in, File file, long start, int id) throws IOException {
        try (InputStream input = in; RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(start);
            out.seek(start);
            byte[] buffer = new byte[8192];
            long last = System.nanoTime();
            int len;
            while (id == runId && a_4.j == Progress.LOADING && (len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                a_4.h += len;
                a_4.f_4 = a_4.g > 0 ? a_4.h * 1.0f / a_4.g : 0;
                long now = System.nanoTime();
                if (now - last >= REFRESH_NANOS) {
                    last = now;
                    post((l, p) -> l.onProgress(p));
                }
            }
        }
    }

    private void postPause() {
        a_4.j = Progress.PAUSE;
        p();
        post((l, p) -> l.onProgress(p));
    }

    private void postError(Throwable e) {
        a_4.j = Progress.ERROR;
        a_4.q = e;
        p();
        post((l, p) -> l.onError(p));
    }

    private void postFinish(File file) {
        p();
        post((l, p) -> l.onFinish(file, p));
    }

    private interface Event {
        void on(DownloadListener listener, Progress progress);
    }

    private void post(Event event) {
        final Progress state = a_4.copy();
        OkGo.runOnUiThread(() -> {
            for (DownloadListener listener : listeners.values()) event.on(listener, state);
        });
    }
}
