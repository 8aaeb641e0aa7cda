/*
 * Wraps one shared audio recorder and a sound player behind a lazily created singleton, keeping
 * recordings under one directory named by record id. init must run before any other method,
 * because it sets the recorder, player and path that the rest dereference. Starting can play a cue
 * sound first; stopping, pausing, resetting and cancelling each forward to a different recorder
 * call.
 */
package com.lanvifen.bingo.manager;

import com.lanvifen.bingo.R;
import com.lanvifen.bingo.audio.AudioRecorder;
import com.lanvifen.bingo.audio.RecordCallback;
import com.lanvifen.bingo.audio.SoundPlayer;
import com.lanvifen.bingo.utils.CLogger;
import com.lanvifen.bingo.utils.ContextUtils;
import com.lanvifen.bingo.utils.GlobalPath;

import java.io.File;

public class RecordManager {
    private String        recordPath;
    private AudioRecorder recorder;
    private SoundPlayer   soundPlayer;

    private RecordManager() {

    }

    /**
     * The holder defers building the instance until getInstance first runs, and class loading
     * makes that creation happen once.
     */
    private static class RecordManagerHolder {
        private static final RecordManager instance = new RecordManager();
    }

    public static RecordManager getInstance() {
        return RecordManagerHolder.instance;
    }


    public void reset() {
        recorder.stopRecording();
    }

    /**
     * 删除录音文件
     */
    public void deleteRecordFiles(String recordId) {
        try {
            // Both the .wav and the .pcm file for the id are removed; a missing one is skipped and
            // any exception is only printed.
            File wavFile = new File(recordPath, recordId + ".wav");
            File pcmFile = new File(recordPath, recordId + ".pcm");
            if (wavFile.exists()) {
                boolean result = wavFile.delete();
                CLogger.e("RecordManager", "删除wav文件:" + recordId + "   是否成功：" + result);
            }
            if (pcmFile.exists()) {
                boolean result = pcmFile.delete();
                CLogger.e("RecordManager", "删除pcm文件:" + recordId + "   是否成功：" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        recorder = AudioRecorder.Companion.getInstance();
        soundPlayer = new SoundPlayer();
        recordPath = GlobalPath.RECORD_PATH;
    }

    public void pause() {
        recorder.releaseRecorder();
    }

    public void setListener(RecordCallback recordCallback) {
        recorder.setCallback(recordCallback);

    }

    /**
     * 开始录音
     */
    public void startRecording(String recordId, boolean isDingPlay) {
        // The cue sound is requested before the recorder starts, using the context held by
        // ContextUtils rather than one passed in.
        if (isDingPlay) {
            soundPlayer.playSound(ContextUtils.getContext(), R.raw.ding);
        }
        recorder.startRecording(recordPath, recordId);
    }

    public void stop() {
        recorder.awaitTask();
    }

    public void cancelRecording() {
        recorder.cancelRecording();
    }

}
