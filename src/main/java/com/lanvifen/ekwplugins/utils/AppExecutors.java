package com.lanvifen.ekwplugins.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * diskIO runs work on one background thread (Room refuses the main thread); mainThread posts to
 * the main Looper. With direct set, both run the work at once on the calling thread.
 */
public class AppExecutors {
    private final Executor diskIO;
    private final Executor mainThread;

    public AppExecutors(boolean direct) {
        if (direct) {
            diskIO = Runnable::run;
            mainThread = Runnable::run;
        } else {
            diskIO = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());
            mainThread = handler::post;
        }
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
