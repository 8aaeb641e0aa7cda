/*
 * Part of the OkGo stand-in (OkGo's ProgressRequestBody): reports upload progress of a body on
 * the main thread.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

class ProgressRequestBody extends RequestBody {
    private static final long REFRESH_NANOS = 100_000_000L;
    private final RequestBody delegate;
    private final Callback<?> listener;

    ProgressRequestBody(RequestBody delegate, Callback<?> listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final Progress progress = new Progress();
        progress.totalSize = contentLength();
        progress.status = Progress.LOADING;
        Sink counting = new ForwardingSink(sink) {
            private long last = System.nanoTime();

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                progress.currentSize += byteCount;
                progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1.0f / progress.totalSize : 0;
                long now = System.nanoTime();
                boolean done = progress.currentSize == progress.totalSize;
                if (done) progress.status = Progress.FINISH;
                if (done || now - last >= REFRESH_NANOS) {
                    last = now;
                    final Progress snapshot = progress.copy();
                    OkGo.runOnUiThread(() -> listener.uploadProgress(snapshot));
                }
            }
        };
        BufferedSink buffered = Okio.buffer(counting);
        delegate.writeTo(buffered);
        buffered.flush();
    }
}
