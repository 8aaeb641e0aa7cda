package com.lanvifen.http;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lanvifen.http.common.Config;
import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.imp.DefaultHttpsChecker;
import com.lanvifen.http.okgoclient.OkGoWrapper;
import com.lanvifen.http.okgoclient.verifier.DefaultHostnameVerifier;

import org.junit.After;
import org.junit.Before;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Joins the library as MyApp.initHttp does, against a local server. */
public abstract class HttpTestBase {
    static {
        System.setProperty("bingo.dnsPod", "127.0.0.1");
    }

    protected MockWebServer server;
    protected Application app;
    /** Paths of the requests that reached the network, redirects included. */
    protected final List<String> networkPaths = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUpHttp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                try {
                    return HttpTestBase.this.dispatch(request);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        app = RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("version_code", "1.0.0");
        params.put("uid", "42");
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "token=t1");
        Config config = new Config.Builder()
                .timeout(30L, Config.DEFAULT_TIME_UNIT)
                .setParams(params)
                .setEnableDns(true)
                .setLogEnable(false)
                .setEnableHttps(false)
                .setEnableSkipHttps(false)
                .setCerInputStream(null)
                .setRetryCount(2)
                .setFolder(app.getExternalFilesDir("download").getAbsolutePath())
                .setHostnameVerifier(DefaultHostnameVerifier.INSTANCE)
                .setHeaders(headers)
                .setHttpsChecker(DefaultHttpsChecker.getInstance())
                .addNetworkInterceptor(chain -> {
                    networkPaths.add(chain.request().url().encodedPath());
                    return chain.proceed(chain.request());
                })
                .build();
        HttpProxy.getInstance().initClient(new OkGoWrapper(app, config));
    }

    @After
    public void tearDownHttp() throws Exception {
        HttpProxy.getInstance().release();
        server.shutdown();
    }

    protected abstract MockResponse dispatch(RecordedRequest request) throws Exception;

    protected String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /** Runs the main looper until the condition holds (callbacks are posted there). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
