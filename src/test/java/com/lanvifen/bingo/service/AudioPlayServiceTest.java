/*
 * Binds AudioPlayService directly and drives its PlayerControl on Robolectric's ShadowMediaPlayer.
 * bind creates an empty file and registers it with the shadow as 3000 ms long, then records each
 * PlaybackCallback event as a string in events, and the tests assert on the order of those
 * strings. The tests cover playing to the end, retrying a source that at first has no media info,
 * and pausing midway, with the main looper advanced by hand to move playback time.
 */
package com.lanvifen.bingo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvifen.bingo.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Global audio: the bound service's PlayerControl plays a local file and reports to PlaybackCallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class AudioPlayServiceTest {
    /**
     * Callbacks may add events from other threads while the test reads, so the list is
     * copy-on-write.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private AudioPlayService.PlayerControl bind(String path) throws Exception {
        new File(path).createNewFile();
        // MediaInfo(3000, 0) means 3000 ms long with no preparation delay; a source without
        // registered info fails in the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioPlayService service = Robolectric.buildService(AudioPlayService.class).create().get();
        AudioPlayService.PlayerControl control = (AudioPlayService.PlayerControl) service.onBind(new Intent());
        control.setCallback(new AudioPlayService.PlaybackCallback() {
            @Override
            public void onProgress(String url, int duration, int current) {
                events.add("progress " + url + " " + duration);
            }

            @Override
            public void onCompletion() {
                events.add("completion");
            }

            @Override
            public void onError(int current, String errMsg) {
                events.add("error " + errMsg);
            }

            @Override
            public void onPaused(int current) {
                events.add("paused " + current);
            }
        });
        return control;
    }

    private void awaitEvent() throws InterruptedException {
        // Polls up to 300 times at 10 ms, about 3 s, for the first event.
        for (int i = 0; i < 300 && events.isEmpty(); i++) Thread.sleep(10);
    }

    @Test
    public void playReportsProgressThenCompletion() throws Exception {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/song.mp3";
        AudioPlayService.PlayerControl control = bind(path);

        control.play(path, false, 0);
        awaitEvent();
        assertEquals("progress " + path + " 3000", events.get(0));
        assertTrue(control.getMediaPlayer().isPlaying());

        // 3100 ms of looper time passes the 3000 ms end, so completion is the last event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("completion", events.get(events.size() - 1));
    }

    @Test
    public void aSourceThatFailedToLoadLoadsOnRetry() throws Exception {
        String url = "https://api.app.example/audio/tone-440.wav";
        AudioPlayService.PlayerControl control = bind(RuntimeEnvironment.getApplication().getFilesDir() + "/other.mp3");
        control.play(url, false, 0);
        // No media info is registered for this URL yet, so the first play reports an error.
        assertTrue(events.get(0), events.get(0).startsWith("error"));

        // The address is reachable again; the page plays it once more.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        control.play(url, false, 0);
        // Waits for a second event; index 1 must be the retry's progress.
        for (int i = 0; i < 300 && events.size() < 2; i++) Thread.sleep(10);
        assertEquals("progress " + url + " 3000", events.get(1));
    }

    @Test
    public void pauseReportsPausedPositionAndLoopReachesPlayer() throws Exception {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/loop.mp3";
        AudioPlayService.PlayerControl control = bind(path);

        control.play(path, false, 1200);
        // What the page's changeGlobalAudioLoop does (CommonWebViewAct.globalPlayerSetLoop).
        control.getMediaPlayer().setLooping(true);
        assertTrue(control.getMediaPlayer().isLooping());
        // Starting at 1200 ms and running 300 ms puts the pause at 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        control.pause();

        assertEquals("paused 1500", events.get(events.size() - 1));
    }
}
