/*
 * Stand-in for OkGo's OkLogger (com.lzy.okgo.utils.OkLogger): the debug switch.
 */
package com.lzy.okgo.utils;

public final class OkLogger {
    private static volatile boolean debug = true;

    private OkLogger() {
    }

    public static void debug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
