/*
 * Leaves requests that have no body, or that already carry a Content-Encoding header, unchanged.
 * Every other request is rebuilt around a wrapper body that compresses the original body while it
 * is written to the network.
 */
package com.lanvifen.http.okgoclient.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Sends request bodies gzip-compressed, with "Content-Encoding: gzip".
 */
public class GZipRequestInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        final RequestBody body = request.body();
        // The header check keeps a body whose encoding is already declared from being compressed a
        // second time.
        if (body == null || request.header("Content-Encoding") != null) {
            return chain.proceed(request);
        }
        RequestBody gzipped = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // The compressed size is only known after writing, so the length is reported as
                // unknown (-1). OkHttp therefore cannot send a Content-Length for this body.
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip sink finishes the deflater and writes the gzip trailer. Without
                // this step the receiver gets an incomplete stream.
                gzipSink.close();
            }
        };
        // method() swaps in the wrapper body but keeps the original verb, and header() replaces
        // any existing header with the same name.
        return chain.proceed(request.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(request.method(), gzipped)
                .build());
    }
}
