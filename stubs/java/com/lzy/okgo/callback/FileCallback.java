/*
 * Stand-in for OkGo's FileCallback (com.lzy.okgo.callback.FileCallback): streams the body into
 * folder/fileName, reporting downloadProgress on the main thread, and gives the File.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private static final long REFRESH_NANOS = 100_000_000L;
    private final String folder;
    private final String fileName;

    public FileCallback(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) throw new IOException("response has no body");
        String name = fileName;
        // With no fileName, the name comes only from the last URL path segment, else "download";
        // OkGo first looks at the Content-Disposition header.
        if (name == null || name.isEmpty()) {
            java.util.List<String> segments = response.request().url().pathSegments();
            name = segments.isEmpty() ? "download" : segments.get(segments.size() - 1);
        }
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create folder " + folder);
        File file = new File(dir, name);
        if (file.exists() && !file.delete()) throw new IOException("cannot replace " + file);

        final Progress progress = new Progress();
        progress.url = response.request().url().toString();
        progress.folder = folder;
        progress.filePath = file.getAbsolutePath();
        progress.fileName = name;
        progress.totalSize = body.contentLength();
        progress.status = Progress.LOADING;
        long last = System.nanoTime();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                progress.currentSize += len;
                progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1.0f / progress.totalSize : 0;
                long now = System.nanoTime();
                if (now - last >= REFRESH_NANOS && progress.currentSize != progress.totalSize) {
                    last = now;
                    post(progress.copy());
                }
            }
        } finally {
            response.close();
        }
        // The last report is the only one with currentSize == totalSize.
        if (progress.totalSize <= 0) progress.totalSize = progress.currentSize;
        progress.fraction = 1f;
        progress.status = Progress.FINISH;
        post(progress.copy());
        return file;
    }

    private void post(final Progress snapshot) {
        OkGo.runOnUiThread(() -> downloadProgress(snapshot));
    }
}
