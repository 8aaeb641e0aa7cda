/*
 * Exercises the JS bridge on the main page after AppRun logs a user in: system info, the local
 * cache, view and lifecycle events, and audio fetching and playback. Each test calls a bridge
 * method with AppRun.page and reads what was sent to a named callback through run.awaitSent or
 * AppRun.sent. run.step and run.until advance the app so that asynchronous work lands. Before each
 * test the recorded WebView URLs are cleared and a login runs again, so each test starts on a
 * freshly reached CommonWebViewAct.
 */
package com.lanvifen.bingo.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanvifen.bingo.AppRun;
import com.lanvifen.bingo.CommonWebViewAct;
import com.lanvifen.bingo.manager.BackendStandIn;
import com.lanvifen.bingo.manager.UserManager;
import com.lanvifen.bingo.utils.GlobalPath;
import com.lanvifen.ekwplugins.EkwWebBaseAct;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.utils.EkCacheManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/** The bridge's system info, local cache, view and audio events on the main page after a user's login, as the host (BaseWebViewAct) joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.RecordingWebView.class)
public class BridgePageTest {
    /**
     * Base URL of audio served by BackendStandIn; the same files sit under DATA/files/audio for
     * the length check.
     */
    private static final String AUDIO = "https://api.app.example/audio/";
    private final AppRun run = new AppRun();
    private CommonWebViewAct page;

    @Before
    public void login() throws Exception {
        // Cleared before the login, so nothing recorded by an earlier test counts here.
        AppRun.RecordingWebView.URLS.clear();
        page = run.loginToMainPage();
    }

    @Test
    public void sysInfoCarriesTheLoggedInUser() throws Exception {
        // Only uid and screenWidth are requested, yet the reply is checked for token, uid and
        // platform.
        AppRun.page(page, "getSysInfo", "{\"request\":\"uid screenWidth\",\"callBack\":\"sys\"}");
        JSONObject info = new JSONObject(run.awaitSent("sys", 1));
        // Requiring a non-empty token keeps the next check from passing on two empty strings.
        assertFalse(UserManager.getInstance().getToken().isEmpty());
        assertEquals(UserManager.getInstance().getToken(), info.getString("token"));
        assertEquals(UserManager.getInstance().getUid(), info.getString("uid"));
        assertEquals("Android", info.getString("platform"));
    }

    @Test
    public void localCacheInMemoryAndInTheDatabase() throws Exception {
        // m is set with no type; p is set as tempCache with persistent true.
        AppRun.page(page, "setLocalCache", "{\"key\":\"m\",\"value\":\"1\",\"callBack\":\"set\"}");
        AppRun.page(page, "setLocalCache", "{\"type\":\"tempCache\",\"key\":\"p\",\"value\":\"2\",\"persistent\":true,\"callBack\":\"set\"}");
        run.awaitSent("set", 2);
        // Dropping the memory cache between set and get separates the two: m was only in memory,
        // while p must come back from the database.
        EkCacheManager.getInstance(page).clearMemoryCache();
        AppRun.page(page, "getLocalCache", "{\"key\":\"m\",\"callBack\":\"get\"}");
        run.awaitSent("get", 1);
        AppRun.page(page, "getLocalCache", "{\"type\":\"tempCache\",\"key\":\"p\",\"callBack\":\"get\"}");
        run.awaitSent("get", 2);
        AppRun.page(page, "clearLocalCache", "{\"type\":\"tempCache\",\"key\":\"p\",\"callBack\":\"clr\"}");
        assertEquals(1, new JSONObject(run.awaitSent("clr", 1)).getInt("status"));
        AppRun.page(page, "getLocalCache", "{\"type\":\"tempCache\",\"key\":\"p\",\"callBack\":\"get\"}");
        run.awaitSent("get", 3);
        // The three get replies in order: m after the memory clear is empty, p is 2, and p after
        // clearLocalCache is empty.
        assertEquals("[, 2, ]", AppRun.sent("get").toString());
    }

    @Test
    public void viewEventsBackKeyAndLifecycle() throws Exception {
        // setNaviBar sets the status bar to rgb(10, 20, 30); html_failure shows the reload view
        // with its message.
        AppRun.page(page, "setNaviBar", "{\"red\":10,\"green\":20,\"blue\":30,\"alpha\":255}");
        AppRun.page(page, "html_failure", "load failed");
        // Lets the posted view changes run before they are checked.
        run.step();
        assertEquals(Color.rgb(10, 20, 30), page.getWindow().getStatusBarColor());
        assertEquals(View.VISIBLE, page.findViewById(com.lanvifen.ekwplugins.R.id.again_loading_view).getVisibility());
        assertEquals("load failed", ((TextView) page.findViewById(com.lanvifen.ekwplugins.R.id.again_loading_tv)).getText().toString());

        // CommonWebViewAct leaves the back key to the page; the page's own goback is swallowed by the host.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key is passed to the page as one goback message rather than closing the
        // activity.
        assertEquals(1, AppRun.sent("goback").size());
        AppRun.page(page, "goback", "");
        run.step();
        // The page's own goback call does not finish the activity.
        assertFalse(page.isFinishing());

        // openView starts another activity; run.until waits until it is on top.
        AppRun.page(page, "openView", "{\"url\":\"https://api.app.example/h5/p.html\",\"callBack\":\"opened\"}");
        run.until(() -> run.top() != page);
        assertEquals(EkwWebBaseAct.class, run.top().getClass());
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // The main page is paused, then started and resumed after the opened view finishes, and
        // this drives the hide and show events counted below.
        host.callActivityOnPause(page);
        run.awaitSent("opened", 1);
        run.top().finish();
        host.callActivityOnStart(page);
        host.callActivityOnResume(page);
        // One jsPageHide, one gobackCB and one jsPageShow over that round trip.
        assertEquals(1, AppRun.sent("jsPageHide").size());
        assertEquals(1, AppRun.sent("gobackCB").size());
        assertEquals(1, AppRun.sent("jsPageShow").size());
    }

    @Test
    public void audioFetchedFromTheServerAndQuestionAudioPlayLocally() throws Exception {
        // Two served tones and one file the server lacks.
        JSONArray urls = new JSONArray().put(AUDIO + "tone-440.wav").put(AUDIO + "tone-660.wav").put(AUDIO + "missing.wav");
        AppRun.page(page, "fetchLocalAudioSrc", "{\"oriAudioSrcArr\":" + urls + ",\"callBack\":\"dl\"}");
        // Progress messages reach dl first; the wait ends at the one carrying localAudioSrcArr.
        run.until(() -> AppRun.sent("dl").stream().anyMatch(s -> s.contains("localAudioSrcArr")));
        JSONObject done = new JSONObject(AppRun.sent("dl").stream().filter(s -> s.contains("localAudioSrcArr")).findFirst().get());
        // More than three messages arrived, so progress was reported before the result.
        assertTrue(AppRun.sent("dl").size() > 3);
        // One missing file does not mark the whole fetch as failed.
        assertFalse(done.getBoolean("loadingFailed"));
        // A file the server lacks keeps its place as "null".
        File tone = new File(EkwJsBridge.getAudioPath(), "tone-440.wav");
        JSONArray paths = done.getJSONArray("localAudioSrcArr");
        assertEquals(Arrays.asList(tone.getPath(), new File(EkwJsBridge.getAudioPath(), "tone-660.wav").getPath(), "null"),
                Arrays.asList(paths.getString(0), paths.getString(1), paths.getString(2)));
        // The downloaded tone has the served file's length.
        assertEquals(new File(BackendStandIn.DATA, "files/audio/tone-440.wav").length(), tone.length());

        // Played with playLocalFile, the server's URL plays the downloaded file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppRun.page(page, "playAudio", "{\"src\":\"" + AUDIO + "tone-440.wav\",\"run\":\"play\",\"playLocalFile\":true,\"callBack\":\"pl\"}");
        assertEquals(tone.getAbsolutePath(), new JSONObject(run.awaitSent("pl", 1)).getString("currentSrc"));
        // The status is queried by local path and reports playing with 1000 ms.
        AppRun.page(page, "playStatus", "{\"src\":\"" + tone.getAbsolutePath() + "\",\"callBack\":\"st\"}");
        JSONObject status = new JSONObject(run.awaitSent("st", 1));
        assertTrue(status.getBoolean("isPlaying"));
        assertEquals(1000, status.getInt("duration"));

        // A question's audio (src under quesData) is played from the unpacked pages.
        File question = new File(GlobalPath.HTML_PATH, "quesData/q1/a1.wav");
        // The tone is copied under HTML_PATH/quesData so the relative src resolves to a real file.
        question.getParentFile().mkdirs();
        Files.copy(tone.toPath(), question.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(question.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(800, 0));
        AppRun.page(page, "playAudio", "{\"src\":\"quesData/q1/a1.wav\",\"run\":\"play\",\"playLocalFile\":true,\"callBack\":\"pq\"}");
        JSONObject playing = new JSONObject(run.awaitSent("pq", 1));
        assertEquals("playing", playing.getString("status"));
        assertEquals(question.getAbsolutePath(), playing.getString("currentSrc"));

        // One leading out of the unpacked pages is dropped.
        String path = EkwJsBridge.getAudioPath();
        AppRun.page(page, "playAudio", "{\"src\":\"quesData/../../../../a1.wav\",\"run\":\"play\",\"playLocalFile\":true,\"callBack\":\"px\"}");
        // Five steps give the call time to run; no px message and an unchanged audio path show it
        // neither played nor changed state.
        for (int i = 0; i < 5; i++) run.step();
        assertTrue(AppRun.sent("px").isEmpty());
        assertEquals(path, EkwJsBridge.getAudioPath());
    }
}
