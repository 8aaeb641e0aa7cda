/*
 * Drives RecordManager end to end under Robolectric. ShadowAudioRecord gets a source that hands
 * out a rising 16-bit ramp and keeps a copy of every byte it returns, and the listener turns each
 * callback into a string in events. Each test starts a recording through record, lets it run, then
 * stops or cancels it. It then checks the callback sequence and the files under
 * GlobalPath.RECORD_PATH, and for a stopped recording it checks that the wav header and data match
 * the bytes fed.
 */
package com.lanvifen.bingo.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvifen.bingo.MyApp;
import com.lanvifen.bingo.engine.AudioRecordCallback;
import com.lanvifen.bingo.utils.GlobalPath;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recording: RecordManager (as MyApp initialises it) records through AudioRecorder to a wav. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class RecordManagerTest {
    /**
     * Every byte the fake microphone returned, in order; the wav's data chunk must equal it
     * exactly. Writes happen under a lock on this stream.
     */
    private final ByteArrayOutputStream fed = new ByteArrayOutputStream();
    /**
     * One string per listener callback, in call order; the first test compares the whole list.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        // Removes the fake source so a later test does not read this test's ramp.
        ShadowAudioRecord.clearSource();
    }

    /** Feeds the microphone a rising sample ramp, as CommonWebViewAct's callback is told. */
    private void record(String id) throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            short next;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // The 5 ms pause paces the reads, so the 150 ms in record yields a series of
                    // small reads rather than a tight loop.
                    Thread.sleep(5);
                } catch (InterruptedException ignored) {
                }
                // At most 640 bytes, rounded down to even so no 16-bit sample is split; e.g. size
                // 1001 gives 640 and size 7 gives 6.
                int n = Math.min(size, 640) & ~1;
                // Each sample is next, written low byte then high byte (little-endian), and next
                // grows by 37 per sample, wrapping when the short overflows; e.g. the first
                // samples 0, 37, 74 become bytes 00 00 25 00 4A 00.
                for (int i = 0; i < n; i += 2, next += 37) {
                    data[offset + i] = (byte) next;
                    data[offset + i + 1] = (byte) (next >> 8);
                }
                synchronized (fed) {
                    fed.write(data, offset, n);
                }
                return n;
            }
        });
        RecordManager.getInstance().setListener(new AudioRecordCallback() {
            @Override
            public void onError(String errorMsg) {
                events.add("error " + errorMsg);
            }

            @Override
            public void onWavSaved(String path, long size, String fileName) {
                events.add("wav " + path + " " + size + " " + fileName);
            }

            @Override
            public void onStart(String path) {
                events.add("start " + path);
            }

            @Override
            public void onRecordFinished(boolean isCancel, String fileName) {
                events.add("finished " + isCancel + " " + fileName);
                // CommonWebViewAct.RecordCallback deletes the files of a cancelled recording.
                if (isCancel) RecordManager.getInstance().deleteRecordFiles(fileName);
            }
        });
        RecordManager.getInstance().startRecording(id, true);
        // Gives the recorder time to read data before the caller stops or cancels; the
        // samples.length > 0 check depends on it.
        Thread.sleep(150);
    }

    @Test
    public void startAndStopGiveWavOfRecordedSamples() throws Exception {
        record("rec1");
        RecordManager.getInstance().stop();

        String dir = GlobalPath.RECORD_PATH;
        File wav = new File(dir, "rec1.wav");
        // After a stop the listener sees exactly two events: start with the pcm path, then wav
        // with the wav's absolute path, its length on disk and the id. No onRecordFinished comes.
        assertEquals(Arrays.asList("start " + new File(dir, "rec1.pcm").getAbsolutePath(),
                "wav " + wav.getAbsolutePath() + " " + wav.length() + " rec1"), events);
        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4));
        // The RIFF size field counts everything after "RIFF" and itself, so it is the file length
        // minus 8.
        assertEquals(bytes.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8));
        // Offsets 20, 22, 24 and 34 hold format 1 (PCM), 1 channel, 16000 Hz and 16 bits per
        // sample.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(bytes, 36, 4));
        byte[] samples = fed.toByteArray();
        assertTrue(samples.length > 0);
        // The data size at offset 40 equals the bytes fed, and those bytes follow the 44-byte
        // header unchanged.
        assertEquals(samples.length, header.getInt(40));
        assertArrayEquals(samples, Arrays.copyOfRange(bytes, 44, bytes.length));
        // Stopping keeps the raw pcm next to the wav.
        assertTrue(new File(dir, "rec1.pcm").exists());
    }

    @Test
    public void cancelDeletesBothFilesAndReportsCancel() throws Exception {
        String dir = GlobalPath.RECORD_PATH;
        record("rec2");
        RecordManager.getInstance().stop();
        assertTrue(new File(dir, "rec2.wav").exists());

        // Cancelling after a stop calls onRecordFinished(true, id), and the listener's
        // deleteRecordFiles removes both files.
        RecordManager.getInstance().cancelRecording();

        assertEquals("finished true rec2", events.get(events.size() - 1));
        assertFalse(new File(dir, "rec2.wav").exists());
        assertFalse(new File(dir, "rec2.pcm").exists());

        // Cancelled while recording: no wav is written or reported.
        events.clear();
        record("rec3");
        RecordManager.getInstance().cancelRecording();
        // Only start and finished are recorded, so the cancelled recording reports no wav.
        assertEquals(2, events.size());
        assertEquals("finished true rec3", events.get(1));
        assertFalse(new File(dir, "rec3.wav").exists());
        assertFalse(new File(dir, "rec3.pcm").exists());
    }
}
