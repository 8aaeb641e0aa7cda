/*
 * Wraps android.util.Log behind one static switch that silences debug and error output alike.
 */
package com.lanvifen.bingo.utils;

import android.util.Log;

/** The app's log; MyApp turns it off for LogLevel 1. */
public final class CLogger {
    /**
     * On until setLogLevel(false) is called.
     */
    private static boolean sEnabled = true;

    private CLogger() {
    }

    public static void setLogLevel(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            // String.valueOf logs a null message as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
