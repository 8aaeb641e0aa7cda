/*
 * Drives the main page's global audio bridge calls and reads the JSON that each named callback
 * sends back to the page. ShadowMediaPlayer supplies the media: the tone URL is given a 600 ms
 * duration, and a missing local file throws on open. The create listener captures the MediaPlayer
 * that AppRun brings up, so the test can check its looping and playing state directly.
 */
package com.lanvifen.bingo.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.lanvifen.bingo.AppRun;
import com.lanvifen.bingo.CommonWebViewAct;
import com.lanvifen.bingo.utils.GlobalPath;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** Global audio on the main page: AudioPlayService bound by CommonWebViewAct, its callbacks to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.RecordingWebView.class)
public class AudioPageTest {
    private static final String TONE = "https://api.app.example/audio/tone-440.wav";

    @Test
    public void playLoopStopAndErrorReachThePage() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Set before new AppRun() so that the player created there is captured as players.get(0).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AppRun run = new AppRun();
        MediaPlayer player = players.get(0);
        // The device's decoder: the stand-in's tone lasts 600 ms; a missing file fails to open.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TONE), new ShadowMediaPlayer.MediaInfo(600, 0));
        String missing = GlobalPath.HTML_PATH + "missing.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing),
                new FileNotFoundException(missing + ": open failed: ENOENT (No such file or directory)"));
        CommonWebViewAct page = run.loginToMainPage();
        // Drops what login recorded, so the sends checked below come from this test.
        AppRun.RecordingWebView.URLS.clear();

        String play = "{\"src\":\"" + TONE + "\",\"loop\":false,\"seekTime\":0,\"playingCb\":\"playing\","
                + "\"stopCb\":\"stop\",\"endCb\":\"end\",\"errCb\":\"err\"}";
        AppRun.page(page, "playGlobalAudio", play);
        // Waits for the first message sent to the playing callback.
        JSONObject playing = new JSONObject(run.awaitSent("playing", 1));
        assertEquals(TONE, playing.getString("currentSrc"));
        assertEquals(600, playing.getInt("duration"));
        assertEquals("playing", playing.getString("status"));
        // With loop false, the 600 ms tone runs out and endCb reports ended.
        assertEquals("ended", new JSONObject(run.awaitSent("end", 1)).getString("status"));

        AppRun.page(page, "changeGlobalAudioLoop", "{\"loop\":true,\"callBack\":\"loop\"}");
        // The loop change is confirmed with status "1", and the captured player now loops.
        assertEquals("1", new JSONObject(run.awaitSent("loop", 1)).getString("status"));
        assertTrue(player.isLooping());

        // Plays again from 200 ms and steps once; stop then reports progress 300, 100 ms past the
        // seek.
        AppRun.page(page, "playGlobalAudio", play.replace("\"seekTime\":0", "\"seekTime\":200"));
        run.step();
        AppRun.page(page, "stopGlobalAudio", "{\"stopCb\":\"stop\"}");
        JSONObject stop = new JSONObject(run.awaitSent("stop", 1));
        assertEquals("stop", stop.getString("status"));
        assertEquals(300, stop.getInt("progress"));
        assertFalse(player.isPlaying());

        AppRun.page(page, "playGlobalAudio", play.replace(TONE, missing));
        // An open failure reaches errCb with status error and the exception's ENOENT text in
        // errMsg.
        JSONObject err = new JSONObject(run.awaitSent("err", 1));
        assertEquals("error", err.getString("status"));
        assertTrue(err.getString("errMsg"), err.getString("errMsg").contains("ENOENT"));
    }
}
