/*
 * initEngine stores the context and the offline flag, then creates a ScoreEngine. startScore first
 * posts onBegin2, then scores on a single worker thread and posts onError or onResult2 to the main
 * thread. Because the executor has one thread, scorings run one at a time in the order they were
 * submitted. release only clears the engine; startScore rebuilds it from the stored context and
 * flag.
 */
package com.lanvifen.bingo.engine.sound;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvifen.bingo.entity.StartRecordBean;
import com.lanvifen.bingo.record.engine.bean.StressToneSentence;
import com.lanvifen.bingo.utils.CLogger;

import org.json.JSONObject;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import speech.scoring.ScoreEngine;

/**
 * Scores recorded wav files with the speech engine off the main thread and reports the parsed
 * result on the main thread. A released engine is set up again by the next startScore.
 */
public class SingEngineWrapper {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so queued scorings never overlap.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;
    /**
     * Kept so startScore can rebuild a released engine in the same mode.
     */
    private boolean offline;
    private ScoreEngine engine;
    private ScoreListener listener;

    /**
     * Every callback is delivered on the main thread through mainHandler.
     */
    public interface ScoreListener {
        void onResult2(SingResult result, JSONObject raw, StartRecordBean recordBean);

        void onError(String errorMsg, StartRecordBean recordBean);

        void onBegin2();
    }

    public void initEngine(Context context, boolean offline) {
        this.context = context;
        this.offline = offline;
        engine = new ScoreEngine();
        CLogger.d("SingEngineWrapper", "engine ready, offline=" + offline);
    }

    public void setListener(ScoreListener listener) {
        this.listener = listener;
    }

    /** coreType comes from data.scoreType, the reference text from data.text. */
    public void startScore(String wavPath, StartRecordBean recordBean) {
        // If initEngine has never run, the stored context is still null when the engine is built
        // here.
        if (engine == null) {
            initEngine(context, offline);
        }
        // The queued task keeps this engine even if release later clears the field.
        ScoreEngine scoreEngine = engine;
        String coreType = recordBean.getData().getScoreType();
        // Items are joined with single spaces, e.g. ["good", "morning"] gives "good morning".
        String refText = TextUtils.join(" ", recordBean.getData().getText());
        // Posted before the task is queued, so onBegin2 always reaches the main thread before this
        // call's result.
        mainHandler.post(() -> {
            if (listener != null) listener.onBegin2();
        });
        worker.execute(() -> {
            JSONObject raw = scoreEngine.score(wavPath, coreType, refText, recordBean.getData().getName());
            // The whole reference text is passed as a single sentence.
            SingResult result = SingsoundResultParser.parse(raw, coreType,
                    Collections.singletonList(new StressToneSentence(refText)));
            mainHandler.post(() -> {
                // The listener is read at delivery time, so one set after the call still receives
                // the result.
                if (listener == null) return;
                // A non-zero errId counts as an error; the message is the error text the parser
                // stored in audioUrl.
                if (raw.optInt("errId") != 0) {
                    listener.onError(result.audioUrl, recordBean);
                } else {
                    listener.onResult2(result, raw, recordBean);
                }
            });
        });
    }

    /**
     * A task already queued still holds its own reference to the engine.
     */
    public void release() {
        if (engine != null) {
            engine.release();
            engine = null;
        }
    }
}
