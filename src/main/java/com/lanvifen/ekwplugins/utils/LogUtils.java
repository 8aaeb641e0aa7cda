/*
 * Forwards tagged messages to android.util.Log at the matching level only while the public static
 * IS_DEBUG flag is true. The flag starts true and any caller can change it at runtime.
 */
package com.lanvifen.ekwplugins.utils;

import android.util.Log;

public class LogUtils {

    public static boolean IS_DEBUG = true;

    /**
     * Throwing here stops instantiation even through reflection.
     */
    private LogUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void d(String tag, String msg) {
        if (IS_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (IS_DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (IS_DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (IS_DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (IS_DEBUG) {
            Log.w(tag, msg);
        }
    }
}
