/*
 * Feeds a scripted microphone through Robolectric's ShadowAudioRecord and drives the main page's
 * recording bridge three times. The first run checks the RECORD_AUDIO request, then ends a
 * one-second recording and compares the page's reply with what ScoreEngine gives for the same WAV
 * file. The second run cancels midway and checks that no pcm or wav file is left; the third ends
 * after 20 samples and expects an error on recordErrorCb instead of a score. The field given
 * counts delivered samples and is shared between the fake microphone and the test's waits.
 */
package com.lanvifen.bingo.page;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanvifen.bingo.AppRun;
import com.lanvifen.bingo.CommonWebViewAct;
import com.lanvifen.bingo.utils.GlobalPath;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;

import speech.scoring.ScoreEngine;

/** Recording and scoring from the main page: permission, startRecord, endRecord, cancelRecord. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.RecordingWebView.class)
public class RecordPageTest {
    private static final String TEXT = "Good morning, everyone.";
    /**
     * %s is the recording's name, e.g. r1, which the page echoes to startRecordCb; with oriData
     * true the score reply is expected to carry the engine's raw result as oriDic.
     */
    private static final String START = "{\"data\":{\"name\":\"%s\",\"text\":[\"" + TEXT + "\"],"
            + "\"scoreType\":\"en.sent.score\",\"oriData\":true,\"isDingPlay\":true},\"startRecordCb\":\"started\"}";
    private final AppRun run = new AppRun();
    /**
     * Written by the reading callback and polled through run.until, hence volatile.
     */
    private volatile int given;

    /** The microphone hears a 440 Hz voice for the given number of 16 kHz samples, then delivers nothing more. */
    private void speak(int samples) {
        given = 0;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ignored) {
                }
                // Each read gives at most 320 samples (20 ms at 16 kHz), never more than the
                // buffer holds, and 0 once the budget is spent; 16000 samples take 50 reads.
                int n = Math.min(Math.min(size / 2, 320), samples - given);
                for (int i = 0; i < n; i++, given++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * given / 16000.0));
                    // 16-bit PCM, little-endian: low byte first.
                    data[offset + 2 * i] = (byte) s;
                    data[offset + 2 * i + 1] = (byte) (s >> 8);
                }
                return 2 * n;
            }
        });
    }

    @Test
    public void recordIsScoredCancelledOrTooShort() throws Exception {
        CommonWebViewAct page = run.loginToMainPage();
        speak(16000);
        AppRun.page(page, "startRecord", String.format(START, "r1"));
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(new String[]{RECORD_AUDIO}, asked.requestedPermissions);
        assertTrue(AppRun.sent("started").isEmpty());
        // The user grants it: the system answers the request.
        shadowOf(run.app).grantPermissions(RECORD_AUDIO);
        // Granting on the application alone does not reach the activity, so the permission result
        // is delivered by hand.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals("r1", run.awaitSent("started", 1));
        // Ending only after every sample is read makes the file length exact.
        run.until(() -> given == 16000);
        AppRun.page(page, "endRecord", "{\"endRecordCb\":\"scored\"}");

        JSONObject scored = new JSONObject(run.awaitSent("scored", 1));
        File wav = new File(GlobalPath.RECORD_PATH, "r1.wav");
        // A 44-byte WAV header plus 16000 samples of 2 bytes each.
        assertEquals(44 + 32000, wav.length());
        JSONObject engine = new ScoreEngine().score(wav.getAbsolutePath(), "en.sent.score", TEXT, "r1");
        assertEquals(engine.toString(), scored.getJSONObject("oriDic").toString());
        JSONObject result = engine.getJSONObject("result");
        JSONObject data = scored.getJSONObject("data");
        assertEquals("1", scored.getString("status"));
        assertEquals("r1", scored.getString("id"));
        // The page's summary maps the engine's fields: score is overall as a string, pronunciation
        // is pron, and fluency is fluency.overall.
        assertEquals(String.valueOf(result.getInt("overall")), data.getString("score"));
        assertTrue(result.getInt("overall") > 60);
        assertEquals(result.getInt("pron"), data.getInt("pronunciation"));
        assertEquals(result.getInt("integrity"), data.getInt("integrity"));
        assertEquals(result.getJSONObject("fluency").getInt("overall"), data.getInt("fluency"));
        JSONArray details = data.getJSONArray("details");
        // One detail per word of TEXT: Good, morning, everyone.
        assertEquals(3, details.length());
        assertEquals("morning", details.getJSONObject(1).getString("text"));
        assertEquals(result.getJSONArray("details").getJSONObject(1).getInt("score"), details.getJSONObject(1).getInt("score"));

        speak(16000);
        AppRun.page(page, "startRecord", String.format(START, "r2"));
        assertEquals("r2", run.awaitSent("started", 2));
        // More than 3200 samples, i.e. 0.2 s, are heard before the cancel.
        run.until(() -> given > 3200);
        AppRun.page(page, "cancelRecord", "{\"cancelRecordCb\":\"cancelled\"}");
        assertEquals("1", new JSONObject(run.awaitSent("cancelled", 1)).getString("status"));
        assertFalse(new File(GlobalPath.RECORD_PATH, "r2.pcm").exists());
        assertFalse(new File(GlobalPath.RECORD_PATH, "r2.wav").exists());

        // Ended after 20 samples: the wav is under 100 bytes and is not scored.
        speak(20);
        AppRun.page(page, "startRecord", String.format(START, "r3"));
        assertEquals("r3", run.awaitSent("started", 3));
        run.until(() -> given == 20);
        AppRun.page(page, "endRecord", "{\"endRecordCb\":\"scored\"}");
        // The error goes to the fixed callback recordErrorCb, not to the endRecordCb named in the
        // call.
        JSONObject error = new JSONObject(run.awaitSent("recordErrorCb", 1));
        assertEquals("Record", error.getString("error_code"));
        assertTrue(error.getString("msg"), error.getString("msg").contains("录音时间过短"));
        // After one more step, scored still holds only r1's reply.
        run.step();
        assertEquals(1, AppRun.sent("scored").size());
    }
}
