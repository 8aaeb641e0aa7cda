package com.lanvifen.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lanvifen.bingo.entity.HttpResultNew;
import com.lanvifen.http.common.imp.BaseProgressCallBack;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.interfaces.NetworkBatchFileCallBack;
import com.lanvifen.http.okgoclient.interfaces.OSSFileUploadCallback;
import com.lanvifen.http.okgoclient.rx.RxHttps;
import com.lanvifen.http.okgoclient.rx.convert.JsonConvert;
import com.lanvifen.http.okgoclient.rx.observer.RxObserver;
import com.lanvifen.http.okgoclient.service.DownloadListService;
import com.lanvifen.http.okgoclient.service.DownloadService;
import com.lanvifen.http.okgoclient.service.OSSFileUploaderService;
import com.lanvifen.http.okgoclient.service.OSSUploadListService;
import com.lanvifen.http.okgoclient.utils.RxUtils;
import com.lzy.okrx2.adapter.ObservableBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The Rx JSON calls, keyed and batch downloads and the OSS upload. */
@RunWith(RobolectricTestRunner.class)
public class RxAndServicesTest extends HttpTestBase {
    private static final byte[] DATA = new byte[160 * 1024];
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private volatile String uploadBody;

    static {
        new Random(3).nextBytes(DATA);
    }

    @Override
    protected MockResponse dispatch(RecordedRequest request) throws Exception {
        String path = request.getPath();
        if (path.startsWith("/api/user")) {
            return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":[\"a\",\"b\"]}");
        }
        if (path.startsWith("/api/list")) return new MockResponse().setBody("{\"code\":0,\"data\":\"[{\\\"msg\\\":\\\"x\\\"}]\"}");
        if (path.startsWith("/api/broken")) return new MockResponse().setBody("{\"code\":");
        if (path.startsWith("/big")) {
            String range = request.getHeader("Range");
            int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            MockResponse response = new MockResponse().setResponseCode(start > 0 ? 206 : 200)
                    .setBody(new Buffer().write(Arrays.copyOfRange(DATA, start, DATA.length)));
            return start > 0 ? response : response.throttleBody(8192, 50, TimeUnit.MILLISECONDS);
        }
        if (path.startsWith("/batch/missing")) return new MockResponse().setResponseCode(404);
        if (path.startsWith("/batch/")) {
            if ("HEAD".equals(request.getMethod())) {
                return new MockResponse().setHeader("Content-Length", String.valueOf(DATA.length));
            }
            return new MockResponse().setBody(new Buffer().write(DATA));
        }
        if (path.startsWith("/oss/order")) {
            String key = request.getRequestUrl().queryParameter("SHK").substring(0, 16);
            String order = "{\"ossAddr\":\"" + url("/bucket") + "\",\"policy\":\"p1\",\"OSSAccessKeyId\":\"id1\","
                    + "\"success_action_status\":\"200\",\"key\":\"audio/k.wav\",\"Signature\":\"s1\",\"Content-Type\":\"audio/wav\"}";
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new MockResponse().setBody(Base64.getEncoder().encodeToString(cipher.doFinal(order.getBytes(StandardCharsets.UTF_8))));
        }
        if (path.equals("/bucket/") && "POST".equals(request.getMethod())) {
            uploadBody = request.getBody().readUtf8();
            return new MockResponse().setBody("stored");
        }
        return new MockResponse().setResponseCode(404);
    }

    @Test
    public void rxJsonCallReachesOnNextOnTheMainThread() throws Exception {
        List<HttpResultNew<List<String>>> results = new ArrayList<>();
        RxHttps.getInstance().post(url("/api/user")).params("phone", "138").params("os_type", 1)
                .converter(new JsonConvert<HttpResultNew<List<String>>>() {
                })
                .adapt(new ObservableBody<HttpResultNew<List<String>>>())
                .compose(RxUtils.apply())
                .subscribe(new RxObserver<HttpResultNew<List<String>>>() {
                    @Override
                    public void onNext(HttpResultNew<List<String>> result) {
                        assertSame(Looper.getMainLooper(), Looper.myLooper());
                        results.add(result);
                    }
                });
        await(() -> !results.isEmpty());
        assertEquals(0, results.get(0).getCode());
        assertEquals("ok", results.get(0).getMsg());
        assertEquals(Arrays.asList("a", "b"), results.get(0).getData());
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("phone=138") && body.contains("os_type=1") && body.contains("version_code=1.0.0"));
    }

    @Test
    public void rxJsonReadsAListOfModelsSentAsAString() throws Exception {
        List<HttpResultNew<List<HttpResultNew<String>>>> results = new ArrayList<>();
        RxHttps.getInstance().post(url("/api/list"))
                .converter(new JsonConvert<HttpResultNew<List<HttpResultNew<String>>>>() {
                })
                .adapt(new ObservableBody<HttpResultNew<List<HttpResultNew<String>>>>())
                .compose(RxUtils.apply())
                .subscribe(new RxObserver<HttpResultNew<List<HttpResultNew<String>>>>() {
                    @Override
                    public void onNext(HttpResultNew<List<HttpResultNew<String>>> result) {
                        results.add(result);
                    }
                });
        await(() -> !results.isEmpty());
        assertEquals("x", results.get(0).getData().get(0).getMsg());
    }

    @Test
    public void badJsonReachesOnNetErrorWithTheParseCode() throws Exception {
        List<ResultException> errors = new ArrayList<>();
        RxHttps.getInstance().post(url("/api/broken"))
                .converter(new JsonConvert<HttpResultNew<String>>() {
                })
                .adapt(new ObservableBody<HttpResultNew<String>>())
                .compose(RxUtils.apply())
                .subscribe(new RxObserver<HttpResultNew<String>>() {
                    @Override
                    public void onNetError(ResultException e) {
                        errors.add(e);
                    }
                });
        await(() -> !errors.isEmpty());
        assertEquals(3000, errors.get(0).getToastCode());
    }

    private BaseProgressCallBack recorder(String name) {
        return new BaseProgressCallBack() {
            @Override
            public void onProgress(float progress, long current, long total) {
                if (current > 0 && current < total) events.add(name + ":progress");
            }

            @Override
            public void onSuccess(String path) {
                events.add(name + ":success:" + path);
            }

            @Override
            public void onError(int code, Throwable e) {
                events.add(name + ":error:" + e);
            }
        };
    }

    @Test
    public void keyedDownloadPausesResumesAndIsRemoved() throws Exception {
        DownloadService service = DownloadService.getInstance();
        String folder = new File(app.getCacheDir(), "keyed").getPath();
        File file = new File(folder, "c.bin");
        service.start("k1", url("/big/c.bin"), folder, "c.bin", null, null, false, recorder("first"));
        await(() -> events.contains("first:progress"));
        service.pause("k1");
        service.start("k1", url("/big/c.bin"), folder, "c.bin", null, null, false, recorder("second"));
        await(() -> events.contains("second:success:" + file.getPath()));
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        server.takeRequest();
        RecordedRequest resumed = server.takeRequest(5, TimeUnit.SECONDS);
        String range = resumed == null ? null : resumed.getHeader("Range");
        assertTrue(range, range != null && range.matches("bytes=[1-9]\\d*-"));

        // A finished task with its file intact reports success again without a request.
        int requests = server.getRequestCount();
        service.start("k1", folder, "c.bin", recorder("third"));
        await(() -> events.contains("third:success:" + file.getPath()));
        assertEquals(requests, server.getRequestCount());

        service.remove("k1");
        assertFalse(file.exists());
    }

    @Test
    public void failedKeyedDownloadReportsOneError() throws Exception {
        DownloadService.getInstance().start("k2", "http://127.0.0.1:1/d.bin", app.getCacheDir().getPath(), "d.bin",
                null, null, false, recorder("failed"));
        await(() -> !events.isEmpty());
        assertEquals(1, events.size());
    }

    @Test
    public void batchDownloadReportsEachFileAndReachesFullProgress() throws Exception {
        File folder = new File(app.getCacheDir(), "batch");
        assertTrue(folder.mkdirs());
        Files.write(new File(folder, "zero.mp3").toPath(), new byte[1000]);
        List<Float> loading = new ArrayList<>();
        int[] finished = new int[2];
        new DownloadListService().download("batch", Arrays.asList(url("/batch/zero.mp3"), url("/batch/one.mp3"),
                url("/batch/missing.mp3"), url("/batch/two.mp3")), folder.getPath(), new NetworkBatchFileCallBack() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onLoading(float progress) {
                loading.add(progress);
            }

            @Override
            public void onFileSuccess(String url, String path, long cost) {
                events.add("ok:" + new File(path).getName());
            }

            @Override
            public void onFileFailed(String url, int code, String msg, long cost) {
                events.add("failed:" + url.substring(url.lastIndexOf('/') + 1));
            }

            @Override
            public void onFinished(int success, int total, long time) {
                finished[0] = success;
                finished[1] = total;
            }
        });
        await(() -> finished[1] > 0);
        assertEquals(Arrays.asList("start", "ok:zero.mp3", "ok:one.mp3", "failed:missing.mp3", "ok:two.mp3"), events);
        assertArrayEquals(new int[]{3, 4}, finished);
        assertArrayEquals(DATA, Files.readAllBytes(new File(folder, "two.mp3").toPath()));
        assertEquals(1f, loading.get(loading.size() - 1), 1e-6f);
    }

    @Test
    public void ossUploadPostsTheFileWithTheDecryptedOrder() throws Exception {
        File file = new File(app.getCacheDir(), "rec.wav");
        Files.write(file.toPath(), "RIFF-recorded-audio".getBytes(StandardCharsets.UTF_8));
        List<Float> loading = new ArrayList<>();
        new OSSFileUploaderService(new OSSFileUploadCallback() {
            @Override
            public void onStart(int where) {
                events.add("start:" + where);
            }

            @Override
            public void onOssOrder(String objectUrl, int where) {
                events.add("order:" + objectUrl);
            }

            @Override
            public void onLoading(float progress, int where) {
                loading.add(progress);
            }

            @Override
            public void onSuccess(String url, String result, int where, long ms) {
                events.add("success:" + url + ":" + result + ":" + where);
            }

            @Override
            public void onFailure(String url, int code, String msg, int where, long ms) {
                events.add("failure:" + code + ":" + msg);
            }
        }).upload(url("/oss/order"), false, null, file.getPath(), OSSFileUploaderService.FILE_AUDIO, 7);
        await(() -> events.stream().anyMatch(e -> e.startsWith("success") || e.startsWith("failure")));
        assertEquals(Arrays.asList("start:7", "order:" + url("/bucket") + "/audio/k.wav",
                "success:" + url("/bucket/") + ":stored:7"), events);
        RecordedRequest order = server.takeRequest();
        assertEquals("wav", order.getRequestUrl().queryParameter("file_type"));
        for (String part : new String[]{"name=\"key\"", "audio/k.wav", "name=\"policy\"", "p1", "name=\"Signature\"",
                "filename=\"rec.wav\"", "RIFF-recorded-audio"}) {
            assertTrue(part, uploadBody.contains(part));
        }
        assertEquals(100f, loading.get(loading.size() - 1), 1e-4f);
    }

    @Test
    public void ossBatchUploadFinishesForItsCallerWhenCalledAgain() throws Exception {
        File file = new File(app.getCacheDir(), "one.wav");
        Files.write(file.toPath(), "RIFF".getBytes(StandardCharsets.UTF_8));
        OSSUploadListService service = new OSSUploadListService();
        for (String name : new String[]{"first", "second"}) {
            service.upload(name, url("/oss/order"), Collections.singletonList(file.getPath()), service.new SingleCallback() {
                @Override
                public void onFinish(int successNum, int totalNum) {
                    events.add(name + ":finish");
                }
            });
        }
        await(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("first:finish"), events);
    }
}
