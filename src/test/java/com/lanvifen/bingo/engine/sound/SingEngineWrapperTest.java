/*
 * Runs SingEngineWrapper end to end on wav files that wav() synthesizes. score() builds a
 * StartRecordBean, calls startScore and polls the main looper. It stops when the listener from
 * engine() has stored a result or an error. The result, raw and error fields are shared between
 * that listener and the assertions. score() clears result and error before each run, but not raw.
 * The tests compare the overall standard score, per-word scores and spans, and syllable phonemes
 * across voiced, silent, paused and too-short audio.
 */
package com.lanvifen.bingo.engine.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lanvifen.bingo.entity.StartRecordBean;
import com.lanvifen.bingo.entity.StartRecordContent;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Scoring: SingEngineWrapper scores a wav through the engine stand-in and the parser. */
@RunWith(RobolectricTestRunner.class)
public class SingEngineWrapperTest {
    /**
     * Files are deleted after each test. newFile fails if the name already exists, so each wav
     * name is used once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These fields are written by the listener callbacks and read by the test after polling ends.
     */
    private SingResult result;
    private JSONObject raw;
    private String error;

    /** 16 kHz mono 16-bit wav: each part is {ms, amplitude}; amplitude 0 is silence. */
    private String wav(String name, int[]... parts) throws Exception {
        // The fixed seed gives the same amplitude jitter on every run, so the scores repeat.
        Random random = new Random(7);
        int samples = 0;
        // 16 samples per millisecond at 16 kHz; for example, {1800, 9000} adds 28800 samples.
        for (int[] p : parts) samples += p[0] * 16;
        // The buffer holds a 44-byte header plus 2 bytes per sample, in little-endian order as
        // RIFF requires.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data bytes, which is the file length minus 8. Then come a
        // 16-byte fmt chunk with format 1 (PCM), one channel, 16000 Hz, a byte rate of 32000
        // (16000 × 2), block align 2 and 16 bits, followed by the data length.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int[] p : parts) {
            for (int i = 0; i < p[0] * 16; i++) {
                // A 220 Hz sine scaled by the amplitude and a random factor from 0.8 to 1.0. A
                // peak of 9000 stays under the 16-bit limit of 32767, and amplitude 0 writes
                // zeros.
                b.putShort((short) (p[1] * Math.sin(i * 2 * Math.PI * 220 / 16000) * (0.8 + 0.2 * random.nextDouble())));
            }
        }
        File file = tmp.newFile(name + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file.getAbsolutePath();
    }

    private void score(SingEngineWrapper engine, String wavPath, String scoreType, String... text) throws Exception {
        // Clearing both fields makes the loop wait for this run's callback, not a value left from
        // the run before.
        result = null;
        error = null;
        // recordId r1 is what the raw JSON is later checked to carry.
        StartRecordBean bean = new StartRecordBean(new StartRecordContent("r1",
                new ArrayList<>(Arrays.asList(text)), 0, true, scoreType, false, true),
                "startRecordCb", "errorCb", 0L, "endRecordCb");
        engine.startScore(wavPath, bean);
        // The loop makes at most 500 rounds of a 10 ms sleep, about 5 s in all. If neither
        // callback fires, it simply ends and the assertions that follow fail on null.
        for (int i = 0; i < 500 && result == null && error == null; i++) {
            Thread.sleep(10);
            // idle runs whatever is queued on the main looper, so callbacks posted there reach the
            // listener during the loop.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private SingEngineWrapper engine() {
        SingEngineWrapper engine = new SingEngineWrapper();
        engine.initEngine(RuntimeEnvironment.getApplication(), false);
        engine.setListener(new SingEngineWrapper.ScoreListener() {
            @Override
            public void onResult2(SingResult r, JSONObject json, StartRecordBean recordBean) {
                result = r;
                raw = json;
            }

            @Override
            public void onError(String errorMsg, StartRecordBean recordBean) {
                error = errorMsg;
            }

            @Override
            public void onBegin2() {
            }
        });
        return engine;
    }

    @Test
    public void sentenceIsScoredPerWordAndSilenceScoresLower() throws Exception {
        SingEngineWrapper engine = engine();
        String sentence = "I like it very much.";
        // 200 ms of silence, 1800 ms of voice, then 200 ms of silence: 2200 ms, or 35200 samples.
        score(engine, wav("voiced", new int[]{200, 0}, new int[]{1800, 9000}, new int[]{200, 0}),
                "en.sent.score", sentence);
        assertNotNull(result);
        List<String> words = new ArrayList<>();
        for (SingResult.WordItem w : result.words) {
            words.add(w.text);
            // Spans index into the sentence, so "I" is 0 to 1 and the final period lies outside
            // every word.
            assertEquals(w.text, sentence.substring(w.span.start, w.span.end));
            assertTrue(w.score > 0 && w.score <= 100);
        }
        assertEquals(Arrays.asList("I", "like", "it", "very", "much"), words);
        assertEquals("r1", raw.getString("recordId"));
        // The voiced standard score is kept as the baseline for the next two runs.
        int voiced = result.standard;
        assertTrue(voiced > 50);

        // The engine is released on every page destroy; the next score sets it up again.
        engine.release();
        // The silent file is the same 2200 ms long, so only the missing voice differs from the
        // baseline.
        score(engine, wav("silent", new int[]{2200, 0}), "en.sent.score", sentence);
        assertNotNull(result);
        assertTrue(result.standard < voiced);
        assertTrue(result.words.get(0).score < 60);

        // A long pause in the middle lowers the middle words and the fluency.
        score(engine, wav("pause", new int[]{600, 9000}, new int[]{1000, 0}, new int[]{600, 9000}),
                "en.sent.score", sentence);
        assertTrue(result.standard < voiced);
        // Index 2 is "it", which falls in the 1000 ms pause; index 0, "I", falls in the opening
        // voice.
        assertTrue(result.words.get(2).score < 60 && result.words.get(0).score > 60);
        assertTrue(result.accuracy < 100);
    }

    @Test
    public void wordAndParagraphTypesAndTooShortAudio() throws Exception {
        SingEngineWrapper engine = engine();
        // 100 + 600 + 100 ms, or 800 ms in all.
        String voiced = wav("word", new int[]{100, 0}, new int[]{600, 8000}, new int[]{100, 0});
        score(engine, voiced, "en.word.score", "thing");
        assertEquals(1, result.words.size());
        assertEquals("thing", result.words.get(0).text);
        // With one word, that word's score is the same as the overall standard score.
        assertEquals(result.standard, result.words.get(0).score);
        assertEquals(Arrays.asList("θ", "ɪ", "ŋ"), Arrays.asList(result.syllables.get(0).phoneme,
                result.syllables.get(1).phoneme, result.syllables.get(2).phoneme));

        score(engine, wav("pred", new int[]{3000, 8000}), "en.pred.score", "Good morning. How are you?");
        List<String> words = new ArrayList<>();
        for (SingResult.WordItem w : result.words) words.add(w.text);
        assertEquals(Arrays.asList("Good", "morning", "How", "are", "you"), words);
        // "How" starts at 14: "Good" takes 0 to 3, a space 4, "morning" 5 to 11, "." 12 and a
        // space 13.
        assertEquals(14, result.words.get(2).span.start);

        // 50 ms is 800 samples. The test expects an error here and no result.
        score(engine, wav("short", new int[]{50, 8000}), "en.sent.score", "Hello.");
        assertNull(result);
        assertNotNull(error);
        assertNotEquals("", error);
    }
}
