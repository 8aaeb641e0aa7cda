/*
 * Tests HttpProxy's get, post, download and cancelTag through OkGoWrapper against a mock server.
 * dispatch picks each answer by path prefix, and Recorder logs every callback in order. Each test
 * starts a call, waits with await until onFinish has run, then checks the recorded events, result
 * or error and, where useful, the request the server received.
 */
package com.lanvifen.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.interfaces.ProgressCallBack;
import com.lanvifen.http.okgoclient.exception.ResultException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** HttpProxy get / post / download / cancelTag through OkGoWrapper. */
@RunWith(RobolectricTestRunner.class)
public class HttpProxyTest extends HttpTestBase {
    private static final byte[] DATA = new byte[200 * 1024];

    static {
        // Seed 7 gives the same 204800 bytes on every run, so a download can be compared with DATA
        // byte for byte.
        new Random(7).nextBytes(DATA);
    }

    @Override
    protected MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (path.startsWith("/echo")) return new MockResponse().setBody("pong");
        if (path.startsWith("/moved")) return new MockResponse().setResponseCode(302).setHeader("Location", "/echo");
        if (path.startsWith("/fail")) return new MockResponse().setResponseCode(500).setBody("down");
        if (path.startsWith("/file")) return new MockResponse().setBody(new Buffer().write(DATA));
        if (path.startsWith("/slow")) {
            // At 1024 bytes per second, the 204800-byte body would take about 200 seconds, which
            // leaves time to cancel mid-transfer.
            return new MockResponse().setBody(new Buffer().write(DATA)).throttleBody(1024, 1, TimeUnit.SECONDS);
        }
        // Any other path gets 404.
        return new MockResponse().setResponseCode(404);
    }

    /** Records what the library reports, in order. */
    static class Recorder implements ProgressCallBack {
        /**
         * events is wrapped as a synchronized list. progress and the other fields are plain, and
         * the tests read them only after finished is set.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final List<float[]> progress = new ArrayList<>();
        String result;
        int code;
        Throwable error;
        boolean finished;

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onCacheSuccess(String result) {
            events.add("cache");
        }

        @Override
        public void onSuccess(String result) {
            events.add("success");
            this.result = result;
        }

        @Override
        public void onError(int code, Throwable error) {
            events.add("error");
            this.code = code;
            this.error = error;
        }

        @Override
        public void onFinish() {
            events.add("finish");
            finished = true;
        }

        @Override
        public void onProgress(float fraction, long current, long total) {
            // Each entry keeps fraction, current and total as floats, so byte counts are compared
            // as floats later.
            progress.add(new float[]{fraction, current, total});
        }
    }

    @Test
    public void getSendsCommonParamsQueryAndHeaders() throws Exception {
        Recorder cb = new Recorder();
        // x arrives in the URL and q from the params map. version_code, uid and the Cookie are not
        // part of this call, so the client's configuration must add them.
        HttpProxy.getInstance().get(url("/echo?x=1"), "t", Collections.singletonMap("q", "v w"), false, cb);
        await(() -> cb.finished);
        assertEquals(List.of("start", "success", "finish"), cb.events);
        assertEquals("pong", cb.result);
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("1", request.getRequestUrl().queryParameter("x"));
        // The space in "v w" survives encoding and decodes back intact.
        assertEquals("v w", request.getRequestUrl().queryParameter("q"));
        assertEquals("1.0.0", request.getRequestUrl().queryParameter("version_code"));
        assertEquals("42", request.getRequestUrl().queryParameter("uid"));
        assertEquals("token=t1", request.getHeader("Cookie"));
    }

    @Test
    public void configNetworkInterceptorsSeeEachRedirect() throws Exception {
        Recorder cb = new Recorder();
        // /moved answers 302 pointing to /echo. The followed redirect yields pong, and
        // networkPaths records both hops in order.
        HttpProxy.getInstance().get(url("/moved"), "t", null, false, cb);
        await(() -> cb.finished);
        assertEquals("pong", cb.result);
        assertEquals(List.of("/moved", "/echo"), networkPaths);
    }

    @Test
    public void postSendsAForm() throws Exception {
        Recorder cb = new Recorder();
        // The phone number must appear in the form body and not in the query.
        HttpProxy.getInstance().post(url("/echo"), "t", Collections.singletonMap("phone", "13800000000"), false, cb);
        await(() -> cb.finished);
        assertEquals("pong", cb.result);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("phone=13800000000") && body.contains("uid=42"));
        assertNull(request.getRequestUrl().queryParameter("phone"));
    }

    @Test
    public void serverErrorReachesOnErrorWithItsCode() throws Exception {
        Recorder cb = new Recorder();
        HttpProxy.getInstance().get(url("/fail"), "t", null, false, cb);
        await(() -> cb.finished);
        assertEquals(List.of("start", "error", "finish"), cb.events);
        // The error is a ResultException carrying HTTP code 500, and the code passed to onError
        // equals its toast code.
        ResultException e = (ResultException) cb.error;
        assertEquals(500, e.getCode());
        assertEquals(cb.code, e.getToastCode());
        assertTrue(e.getRequestUrl().contains("/fail"));
    }

    @Test
    public void failuresBeforeAReplyGetTheirToastCodes() throws Exception {
        // Nothing listens: the host is unreachable (2100).
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a free local port that nothing
        // listens on.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Recorder refused = new Recorder();
        HttpProxy.getInstance().get("http://127.0.0.1:" + closedPort + "/echo", "t", null, false, refused);
        await(() -> refused.finished);
        assertEquals(2100, refused.code);

        // No network: the request fails before it is sent (-1).
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // The active network is removed and a broadcast is sent so any listener hears of it. The
        // finally block restores both so later tests have a network.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Recorder offline = new Recorder();
        try {
            HttpProxy.getInstance().get(url("/echo"), "t", null, false, offline);
            await(() -> offline.finished);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(active);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(-1, offline.code);
    }

    @Test
    public void downloadWritesTheFileWithProgress() throws Exception {
        File folder = new File(app.getCacheDir(), "dl");
        Recorder cb = new Recorder();
        // The file is saved as a.bin in folder, and the success result is its path.
        HttpProxy.getInstance().download(url("/file/a.bin"), "d", null, folder.getPath(), "a.bin", false, cb);
        await(() -> cb.finished);
        assertEquals(List.of("start", "success", "finish"), cb.events);
        File file = new File(cb.result);
        assertEquals(new File(folder, "a.bin"), file);
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        // The last progress entry is complete: fraction 1, with current and total both 204800.
        // Every earlier entry has current below total.
        float[] last = cb.progress.get(cb.progress.size() - 1);
        assertEquals(1f, last[0], 0f);
        assertEquals(DATA.length, last[1], 0f);
        assertEquals(DATA.length, last[2], 0f);
        for (float[] p : cb.progress.subList(0, cb.progress.size() - 1)) assertTrue(p[1] < p[2]);
    }

    @Test
    public void cancelTagStopsTheDownload() throws Exception {
        File folder = new File(app.getCacheDir(), "dl");
        Recorder cb = new Recorder();
        HttpProxy.getInstance().download(url("/slow/b.bin"), "slow", null, folder.getPath(), "b.bin", false, cb);
        // Waits up to five seconds for the request to reach the server, so cancelTag hits a
        // transfer already under way.
        server.takeRequest(5, TimeUnit.SECONDS);
        HttpProxy.getInstance().cancelTag("slow");
        await(() -> cb.finished);
        assertFalse(cb.events.contains("success"));
        assertTrue(cb.events.contains("error"));
        // The cancelled download ends in error, and the file holds less than the whole body.
        assertTrue(new File(folder, "b.bin").length() < DATA.length);
    }
}
