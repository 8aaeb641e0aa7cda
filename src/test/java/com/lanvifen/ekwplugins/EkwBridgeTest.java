package com.lanvifen.ekwplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.jsbridge.x5.EkwJsInterface;
import com.lanvifen.ekwplugins.utils.EkCacheManager;
import com.lanvifen.http.common.Config;
import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.okgoclient.OkGoWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The page's part is played by calling EkwJsInterface.toLocalEvent as window.jscomm would; the
 * replies are the javascript: URLs EkwX5WebView.send loads into its (system) WebView.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class, shadows = EkwBridgeTest.RecordingWebView.class)
public class EkwBridgeTest {

    /** Records every URL the inner system WebView is asked to load (loadUrl(url) comes here too). */
    @Implements(android.webkit.WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so the shadows Robolectric creates and the test share one list. setUp clears it
         * for each test, and the lifecycle test clears it again to drop earlier replies.
         */
        static final List<String> URLS = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            URLS.add(url);
            // The call is passed on, so the shadow's usual handling still runs after recording.
            super.loadUrl(url, headers);
        }
    }

    /** The host's part, as BaseWebViewAct.setCommonData does it. */
    public static class HostAct extends EkwWebBaseAct {
        /**
         * Static because Robolectric constructs the activity itself. setUp sets it before start,
         * and the tests compare saved file paths with it.
         */
        static String downloadPath;

        @Override
        protected void setupData() {
            super.setupData();
            // A fresh CommonData replaces whatever super.setupData left. The uid, token, Cookie
            // header and downloadPath set here are the values the tests later expect in requests
            // and replies.
            mJsCommonData = new EkwJsBridge.CommonData();
            mJsCommonData.uid = "42";
            mJsCommonData.token = "tk";
            mJsCommonData.useHttps = false;
            mJsCommonData.downloadPath = downloadPath;
            mJsCommonData.httpHeaders.put("Cookie", "token=tk");
        }
    }

    /**
     * An empty subclass that lets openView's named-class path start a page type the test can tell
     * apart from EkwWebBaseAct.
     */
    public static class NamedAct extends EkwWebBaseAct {
    }

    private MockWebServer server;
    private HostAct act;

    @Before
    public void setUp() throws Exception {
        RecordingWebView.URLS.clear();
        server = new MockWebServer();
        // Port 0 lets the system choose a free port; server.url then builds addresses that carry
        // it.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        Application app = RuntimeEnvironment.getApplication();
        // Ends with a slash; the download test checks that each saved file path starts with this
        // exact string.
        HostAct.downloadPath = new File(app.getFilesDir(), "audio").getAbsolutePath() + "/";
        Map<String, String> params = new HashMap<>();
        params.put("client", "android");
        // As MyApp.initHttp, but no pod DNS: only 127.0.0.1 is reached.
        HttpProxy.getInstance().initClient(new OkGoWrapper(app, new Config.Builder()
                .timeout(30L, Config.DEFAULT_TIME_UNIT).setParams(params).setEnableDns(false)
                .setFolder(app.getExternalFilesDir("download").getAbsolutePath()).build()));
        // The url and KEY_JS_GOBACK false are the same extras the lifecycle test gives its second
        // page.
        act = start(new Intent().putExtra(EkwWebBaseAct.KEY_URL, "file:///android_asset/index.html")
                .putExtra(EkwWebBaseAct.KEY_JS_GOBACK, false)).get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * setup() runs the activity through create, start and resume, so its WebView and the jscomm
     * interface exist on return.
     */
    private static ActivityController<HostAct> start(Intent intent) {
        return Robolectric.buildActivity(HostAct.class,
                intent.setClass(RuntimeEnvironment.getApplication(), HostAct.class)).setup();
    }

    private static void page(EkwWebBaseAct a, String event, String json) throws Exception {
        // mWebView is cast to the SDK WebView, and getView gives the inner android.webkit.WebView
        // that RecordingWebView shadows. The interface is looked up on that inner view.
        View inner = ((com.tencent.smtt.sdk.WebView) a.mWebView).getView();
        RecordingWebView web = Shadow.extract(inner);
        ((EkwJsInterface) web.getJavascriptInterface("jscomm")).toLocalEvent(event, json);
    }

    /** All data sent so far to the JS function, in order. */
    private static List<String> sent(String fn) {
        List<String> out = new ArrayList<>();
        // Only URLs of the form bridgeClass.toJsEvent('fn'... count, so replies to other callback
        // names are skipped.
        String prefix = "javascript:bridgeClass.toJsEvent('" + fn + "'";
        for (String url : RecordingWebView.URLS) {
            if (!url.startsWith(prefix)) continue;
            String rest = url.substring(prefix.length());
            // Assumes two characters follow the data. For example, ",'abc');" becomes "'abc'" and
            // then abc, ",{...});" becomes the bare JSON, and a call with no data gives "".
            rest = rest.startsWith(",") ? rest.substring(1, rest.length() - 2) : "";
            if (rest.startsWith("'")) rest = rest.substring(1, rest.length() - 1);
            out.add(rest);
        }
        return out;
    }

    /** Runs the main looper until fn has been sent count times (background work included). */
    private static List<String> await(String fn, int count) throws InterruptedException {
        // Up to 1000 rounds of idle plus a 10 ms sleep, about ten seconds. This gives other
        // threads time to post their replies to the main looper before the next idle.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // All replies to fn so far are counted, so a second call to the same callback must
            // wait for count 2 to see its own answer.
            if (sent(fn).size() >= count) return sent(fn);
            Thread.sleep(10);
        }
        throw new AssertionError("no " + fn + " sent: " + RecordingWebView.URLS);
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void getSysInfoAnswersDeviceAndUserFields() throws Exception {
        // The request names uid, screenWidth and cpu. platform, token, network and agent come back
        // as well, while ram, which was not asked for, is absent.
        page(act, "getSysInfo", "{\"request\":\"uid screenWidth cpu\",\"callBack\":\"sys\"}");
        JSONObject info = new JSONObject(await("sys", 1).get(0));
        assertEquals("Android", info.getString("platform"));
        assertEquals("tk", info.getString("token"));
        assertEquals("42", info.getString("uid"));
        assertTrue(Integer.parseInt(info.getString("screenWidth")) > 0);
        // cpu must be more than a bare number.
        assertFalse(info.getString("cpu").trim().matches("\\d+"));
        assertFalse(info.getString("network").isEmpty());
        assertNotNull(info.getString("agent"));
        assertFalse(info.has("ram"));
    }

    @Test
    public void illegalJsonIsReportedNotDispatched() throws Exception {
        // "{bad" and the empty string both fail to parse. Each is reported to errorLog instead of
        // being answered on sys, and the second report is the second errorLog entry.
        page(act, "getSysInfo", "{bad");
        assertTrue(await("errorLog", 1).get(0).contains("illegal json"));
        page(act, "getSysInfo", "");
        assertTrue(await("errorLog", 2).get(1).contains("illegal json"));
        assertTrue(sent("sys").isEmpty());

        // A page closed before its error report is sent.
        ActivityController<HostAct> c = start(new Intent().putExtra(EkwWebBaseAct.KEY_URL, "file:///android_asset/index.html"));
        page(c.get(), "getSysInfo", "{bad");
        // The page is destroyed before the main looper runs, so its queued report arrives after
        // teardown. The test passes as long as this idle throws nothing.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void proxyAndNetProxyAnswerSuccessAndFail() throws Exception {
        String body = "{\"status\":0,\"data\":{\"a\":1}}";
        // Five answers are queued in the order the five calls below use them. Each call awaits its
        // own reply before the next starts, so answers and calls pair one to one.
        server.enqueue(new MockResponse().setBody(body));
        server.enqueue(new MockResponse().setBody("plain"));
        server.enqueue(new MockResponse().setBody("{\"status\":1,\"data\":{\"error_msg\":\"no\"}}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));
        String url = server.url("/api").toString();

        // proxy sends a POST form that holds the page's data plus uid and token from CommonData,
        // and carries the Cookie header. The success callback gets the raw body.
        page(act, "proxy", "{\"url\":\"" + url + "\",\"data\":{\"q\":\"1\"},\"success\":\"ok1\",\"fail\":\"no1\"}");
        assertEquals(body, await("ok1", 1).get(0));
        RecordedRequest req = server.takeRequest();
        assertEquals("POST", req.getMethod());
        String form = req.getBody().readUtf8();
        assertTrue(form, form.contains("q=1") && form.contains("uid=42") && form.contains("token=tk"));
        assertEquals("token=tk", req.getHeader("Cookie"));

        // netProxy with type GET adds os=Android to the query and hands back a body that is not
        // JSON unchanged.
        page(act, "netProxy", "{\"url\":\"" + url + "\",\"type\":\"GET\",\"success\":\"ok2\",\"fail\":\"no2\"}");
        assertEquals("plain", await("ok2", 1).get(0));
        RecordedRequest get = server.takeRequest();
        assertEquals("GET", get.getMethod());
        assertTrue(get.getPath(), get.getPath().contains("os=Android"));

        // A reply with status 1 counts as failure, and the fail callback receives data.error_msg,
        // here "no".
        page(act, "proxy", "{\"url\":\"" + url + "\",\"success\":\"ok3\",\"fail\":\"no3\"}");
        assertEquals("no", await("no3", 1).get(0));

        // A 500 on proxy still reaches fail with a non-empty message.
        page(act, "proxy", "{\"url\":\"" + url + "\",\"success\":\"ok4\",\"fail\":\"no4\"}");
        assertFalse(await("no4", 1).get(0).isEmpty());

        // netProxy with no type fails on a 500 with a JSON object whose status is -1 and whose
        // data.detailCode is the HTTP code.
        page(act, "netProxy", "{\"url\":\"" + url + "\",\"success\":\"ok5\",\"fail\":\"no5\"}");
        JSONObject failed = new JSONObject(await("no5", 1).get(0));
        assertEquals(-1, failed.getInt("status"));
        assertEquals(500, failed.getJSONObject("data").getInt("detailCode"));
        assertTrue(sent("ok3").isEmpty() && sent("ok4").isEmpty() && sent("ok5").isEmpty());
    }

    @Test
    public void persistentCacheOutlivesMemoryAndIsCleared() throws Exception {
        // status 1 in the reply means the value was stored.
        page(act, "setLocalCache", "{\"type\":\"answerCache\",\"key\":\"k\",\"value\":\"v1\",\"persistent\":true,\"callBack\":\"set\"}");
        assertEquals(1, new JSONObject(await("set", 1).get(0)).getInt("status"));
        // Over an existing key with cover (the default): replaced, not refused.
        page(act, "setLocalCache", "{\"type\":\"answerCache\",\"key\":\"k\",\"value\":\"v2\",\"persistent\":true,\"callBack\":\"set\"}");
        assertEquals(1, new JSONObject(await("set", 2).get(1)).getInt("status"));
        // Dropping the memory copy forces the next get to read the persistent store, which must
        // already hold v2.
        EkCacheManager.getInstance(act).clearMemoryCache();

        page(act, "getLocalCache", "{\"type\":\"answerCache\",\"key\":\"k\",\"callBack\":\"get\"}");
        assertEquals("v2", await("get", 1).get(0));
        page(act, "clearLocalCache", "{\"type\":\"answerCache\",\"key\":\"k\",\"callBack\":\"clr\"}");
        assertEquals(1, new JSONObject(await("clr", 1).get(0)).getInt("status"));
        page(act, "getLocalCache", "{\"type\":\"answerCache\",\"key\":\"k\",\"callBack\":\"get\"}");
        // Once the key is cleared, get answers with an empty string and a second clear answers
        // status 0.
        assertEquals("", await("get", 2).get(1));
        page(act, "clearLocalCache", "{\"type\":\"answerCache\",\"key\":\"k\",\"callBack\":\"clr\"}");
        assertEquals(0, new JSONObject(await("clr", 2).get(1)).getInt("status"));
    }

    @Test
    public void memoryCacheRefusesExistingKeyWithoutCover() throws Exception {
        // With no type and no persistent flag, this is a memory-only entry. The first set stores
        // it (status 1). The second, with cover false, is refused (status 0), so get still returns
        // 1.
        page(act, "setLocalCache", "{\"key\":\"m\",\"value\":\"1\",\"callBack\":\"set\"}");
        page(act, "setLocalCache", "{\"key\":\"m\",\"value\":\"2\",\"cover\":false,\"callBack\":\"set\"}");
        List<String> replies = await("set", 2);
        assertEquals(1, new JSONObject(replies.get(0)).getInt("status"));
        assertEquals(0, new JSONObject(replies.get(1)).getInt("status"));
        page(act, "getLocalCache", "{\"key\":\"m\",\"callBack\":\"get\"}");
        assertEquals("1", await("get", 1).get(0));
    }

    @Test
    public void playAudioReportsPlayingThenEndedAndPlayStatusAnswers() throws Exception {
        // The empty file only has to exist. ShadowMediaPlayer plays it using the media info
        // registered for its path: 1000 ms long, with a preparation delay of 0.
        File audio = new File(act.getFilesDir(), "a.mp3");
        new FileOutputStream(audio).close();
        String src = audio.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), new ShadowMediaPlayer.MediaInfo(1000, 0));

        page(act, "playAudio", "{\"src\":\"" + src + "\",\"run\":\"play\",\"callBack\":\"pl\"}");
        JSONObject playing = new JSONObject(await("pl", 1).get(0));
        assertEquals("playing", playing.getString("status"));
        assertEquals(src, playing.getString("currentSrc"));

        page(act, "playStatus", "{\"src\":\"" + src + "\",\"callBack\":\"st\"}");
        JSONObject status = new JSONObject(await("st", 1).get(0));
        assertTrue(status.getBoolean("isPlaying"));
        assertEquals(1000, status.getInt("duration"));

        // 1100 ms of clock takes the 1000 ms clip past its end, so the last pl reply says ended.
        // playStatus then reports not playing but keeps the duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("ended", new JSONObject(last(sent("pl"))).getString("status"));
        page(act, "playStatus", "{\"src\":\"" + src + "\",\"callBack\":\"st\"}");
        status = new JSONObject(await("st", 2).get(1));
        assertFalse(status.getBoolean("isPlaying"));
        assertEquals(1000, status.getInt("duration"));

        // An address that fails to prepare is answered with no duration, its player released.
        List<ShadowMediaPlayer> made = new ArrayList<>();
        // The listener records each player created from here on, so made.get(0) is the one that
        // playStatus creates for the failing source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src + "x"), new ShadowMediaPlayer.MediaInfo(1000, -1));
        page(act, "playStatus", "{\"src\":\"" + src + "x\",\"callBack\":\"st\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The error is raised by hand. The reply then carries duration 0, and the player ends in
        // state END, meaning it has been released.
        made.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(0, new JSONObject(await("st", 3).get(2)).getInt("duration"));
        assertEquals(ShadowMediaPlayer.State.END, made.get(0).getState());
    }

    @Test
    public void fetchLocalAudioSrcDownloadsWithProgress() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // one.mp3 is 4096 bytes and any other path 2048, so the two saved files can be
                // told apart by length.
                int size = request.getPath().contains("one.mp3") ? 4096 : 2048;
                // The service asks each size by HEAD first; a HEAD answer carries no body.
                return "HEAD".equals(request.getMethod()) ? new MockResponse().setHeader("Content-Length", size)
                        : new MockResponse().setBody(new Buffer().write(new byte[size]));
            }
        });
        JSONArray urls = new JSONArray().put(server.url("/a/one.mp3").toString()).put(server.url("/a/two.mp3").toString());
        page(act, "fetchLocalAudioSrc", "{\"oriAudioSrcArr\":" + urls + ",\"callBack\":\"dl\"}");

        JSONObject done = null;
        // Progress replies keep arriving on dl. The loop runs until one lists two local files, and
        // every earlier reply must have loadingFailed false.
        for (int i = 0; i < 1000 && done == null; i++) {
            List<String> replies = await("dl", 1);
            JSONObject lastReply = new JSONObject(last(replies));
            if (lastReply.optJSONArray("localAudioSrcArr") != null && lastReply.getJSONArray("localAudioSrcArr").length() == 2) {
                done = lastReply;
            } else {
                assertFalse(lastReply.getBoolean("loadingFailed"));
                Thread.sleep(10);
            }
        }
        assertNotNull(done);
        // More than one dl reply shows that progress was reported before the final answer.
        assertTrue(sent("dl").size() > 1);
        assertEquals(100, done.getInt("loadingProgress"));
        List<Long> sizes = new ArrayList<>();
        // Sizes are compared as a set, so the order of the returned paths does not matter. Each
        // file must lie under the host's downloadPath.
        for (int i = 0; i < 2; i++) {
            File f = new File(done.getJSONArray("localAudioSrcArr").getString(i));
            assertTrue(f.getPath(), f.getPath().startsWith(HostAct.downloadPath));
            sizes.add(f.length());
        }
        assertTrue(sizes.contains(4096L) && sizes.contains(2048L));
    }

    @Test
    public void openViewStartsNamedPageWithItsData() throws Exception {
        // className_android names the page class to start. Other intentData fields such as grade
        // become string extras, and the bridge data goes along under KEY_OPENVIEW_DATA.
        page(act, "openView", "{\"url\":\"http://127.0.0.1/p.html\",\"callBack\":\"opened\","
                + "\"intentData\":{\"className_android\":\"" + NamedAct.class.getName() + "\",\"grade\":\"3\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(NamedAct.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("grade"));
        assertNotNull(started.getStringExtra(EkwWebBaseAct.KEY_OPENVIEW_DATA));
        // The opened callback must be sent within 500 ms of clock, and only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, sent("opened").size());

        // A class that is no web page opens the url in the default page.
        page(act, "openView", "{\"url\":\"http://127.0.0.1/p.html\",\"intentData\":{\"className\":\"android.app.Activity\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EkwWebBaseAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageOpenedWithoutClassNameKeepsBridgeData() throws Exception {
        // With no class name, the default EkwWebBaseAct is started.
        page(act, "openView", "{\"url\":\"http://127.0.0.1/p.html\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(EkwWebBaseAct.class.getName(), started.getComponent().getClassName());
        // Building the child from the started intent must set the static audio path to the host's
        // downloadPath, which shows the bridge data was carried over.
        EkwWebBaseAct child = Robolectric.buildActivity(EkwWebBaseAct.class, started).setup().get();
        assertEquals(HostAct.downloadPath, EkwJsBridge.getAudioPath());

        // Both the child and the host must answer getSysInfo, giving two sys replies.
        page(child, "getSysInfo", "{\"callBack\":\"sys\"}");
        page(act, "getSysInfo", "{\"callBack\":\"sys\"}");
        assertEquals(2, await("sys", 2).size());

        // A url that is no web address opens nothing.
        page(act, "openView", "{\"url\":\"p.html\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void naviBarFailureGobackAndLifecycleEvents() throws Exception {
        // The color fields become the status bar color; Color.rgb is opaque, matching alpha 255.
        page(act, "setNaviBar", "{\"red\":10,\"green\":20,\"blue\":30,\"alpha\":255}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.rgb(10, 20, 30), act.getWindow().getStatusBarColor());

        // The data for html_failure is plain text, not JSON, and it is shown on the retry view.
        page(act, "html_failure", "try again");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, act.mAgainLoadingView.getVisibility());
        assertEquals("try again", act.mAgainLoadTv.getText().toString());

        ActivityController<HostAct> c = start(new Intent().putExtra(EkwWebBaseAct.KEY_URL, "file:///android_asset/index.html")
                .putExtra(EkwWebBaseAct.KEY_JS_GOBACK, false));
        // Cleared after the new page has started, so the counts below include only events from its
        // pause, resume and back press.
        RecordingWebView.URLS.clear();
        c.pause();
        c.resume();
        // The back key is passed to the page as one goback event, and the activity stays open.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, sent("jsPageHide").size());
        assertEquals(1, sent("jsPageShow").size());
        assertEquals(1, sent("goback").size());
        assertFalse(c.get().isFinishing());

        // A goback sent by the page itself finishes the host activity.
        page(act, "goback", "");
        assertTrue(act.isFinishing());
    }
}
