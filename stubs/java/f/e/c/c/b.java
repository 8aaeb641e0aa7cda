/*
 * Stand-in for OkServer's DownloadTask (com.lzy.okserver.download.DownloadTask): a keyed,
 * resumable download into folder/fileName. A restarted task asks for the rest with a Range
 * header. Listener methods run on the main thread, each with a snapshot of the progress.
 */
package f.e.c.c;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class b {
    private static final long REFRESH_NANOS = 100_000_000L;

    /** progress */
    public f.e.a.j.c_2 a_4;
    private final Map<Object, a> listeners = new ConcurrentHashMap<>();
    private volatile Call call;
    /** Each start gets a new id; a run that is no longer the latest stops and reports nothing. */
    private volatile int runId;
    private final Object runLock = new Object();

    public b(String tag, f.e.a.k.f.d_2<?, ? extends f.e.a.k.f.d_2> request) {
        a_4 = new f.e.a.j.c_2();
        a_4.a_4 = tag;
        a_4.b = request.u();
        a_4.j = f.e.a.j.c_2.NONE;
        a_4.m = request;
    }

    public b(f.e.a.j.c_2 progress) {
        a_4 = progress;
    }

    /** register(listener), one per listener tag */
    public b m(a listener) {
        if (listener != null) listeners.put(listener.tag, listener);
        return this;
    }

    /** folder */
    public b d(String folder) {
        a_4.c = folder;
        return this;
    }

    /** fileName */
    public b c(String fileName) {
        a_4.e = fileName;
        return this;
    }

    /** save */
    public b p() {
        f.e.a.f.f_2.r().replace(a_4);
        return this;
    }

    /** start */
    public void q() {
        int status = a_4.j;
        if (status == f.e.a.j.c_2.NONE || status == f.e.a.j.c_2.PAUSE || status == f.e.a.j.c_2.ERROR) {
            a_4.j = f.e.a.j.c_2.NONE;
            post((l, p) -> l.onStart(p));
            a_4.j = f.e.a.j.c_2.WAITING;
            post((l, p) -> l.onProgress(p));
            final int id = ++runId;
            f.e.c.a.b().executor().execute(() -> {
                synchronized (runLock) {
                    run(id);
                }
            });
        } else if (status == f.e.a.j.c_2.FINISH) {
            File file = a_4.d == null ? null : new File(a_4.d);
            if (file != null && file.exists() && file.length() == a_4.g) {
                postFinish(file);
            } else {
                postError(new f.e.a.g.c_2("the file of the task with tag " + a_4.a_4
                        + " may be invalid or damaged, call restart() to download again"));
            }
        }
    }

    /** restart: from the first byte */
    public void o() {
        e();
        if (a_4.d != null) new File(a_4.d).delete();
        a_4.j = f.e.a.j.c_2.NONE;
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
        if (status == f.e.a.j.c_2.WAITING) {
            postPause();
        } else if (status == f.e.a.j.c_2.LOADING) {
            // The running loop sees the status, stops and reports the pause.
            a_4.j = f.e.a.j.c_2.PAUSE;
            Call running = call;
            if (running != null) running.cancel();
        }
    }

    /** remove(deleteFile) */
    public b n(boolean deleteFile) {
        e();
        if (deleteFile && a_4.d != null) new File(a_4.d).delete();
        f.e.a.f.f_2.r().delete(a_4.a_4);
        f.e.c.a.b().d().remove(a_4.a_4);
        post((l, p) -> l.onRemove(p));
        return this;
    }

    private void run(int id) {
        if (id != runId || a_4.j != f.e.a.j.c_2.WAITING) return;
        a_4.j = f.e.a.j.c_2.LOADING;
        long start = a_4.h;
        File file = a_4.d == null ? null : new File(a_4.d);
        if (start > 0 && (file == null || !file.exists() || file.length() < start)) start = 0;
        a_4.m.w("Range", "bytes=" + start + "-");
        Response response = null;
        try {
            call = a_4.m.newCall();
            if (a_4.j != f.e.a.j.c_2.LOADING) {
                postPause();
                return;
            }
            response = call.execute();
            int code = response.code();
            if (code == 404 || code >= 500) {
                postError(new f.e.a.g.b(code, response.message()));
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
                postError(new f.e.a.g.c_2("create folder failed: " + a_4.c));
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
            if (a_4.j == f.e.a.j.c_2.PAUSE) {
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
        if (a_4.j == f.e.a.j.c_2.PAUSE) {
            postPause();
        } else if (a_4.g <= 0 || file.length() == a_4.g) {
            a_4.g = file.length();
            a_4.f_4 = 1f;
            a_4.j = f.e.a.j.c_2.FINISH;
            post((l, p) -> l.onProgress(p));
            postFinish(file);
        } else {
            postError(new f.e.a.g.c_2("downloaded " + file.length() + " of " + a_4.g + " bytes"));
        }
    }

    private void download(InputStream in, File file, long start, int id) throws IOException {
        try (InputStream input = in; RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(start);
            out.seek(start);
            byte[] buffer = new byte[8192];
            long last = System.nanoTime();
            int len;
            while (id == runId && a_4.j == f.e.a.j.c_2.LOADING && (len = input.read(buffer)) != -1) {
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
        a_4.j = f.e.a.j.c_2.PAUSE;
        p();
        post((l, p) -> l.onProgress(p));
    }

    private void postError(Throwable e) {
        a_4.j = f.e.a.j.c_2.ERROR;
        a_4.q = e;
        p();
        post((l, p) -> l.onError(p));
    }

    private void postFinish(File file) {
        p();
        post((l, p) -> l.onFinish(file, p));
    }

    private interface Event {
        void on(a listener, f.e.a.j.c_2 progress);
    }

    private void post(Event event) {
        final f.e.a.j.c_2 state = a_4.copy();
        f.e.a.a.runOnUiThread(() -> {
            for (a listener : listeners.values()) event.on(listener, state);
        });
    }
}
