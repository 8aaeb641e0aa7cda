package lib.common.data.log;

import android.util.Log;

/** Logs JSON values that did not have the type the client expected. */
public final class ParseLogger {
    private static final String TAG = "ParseLogger";

    private ParseLogger() {
    }

    /** The value could not be read and was dropped. */
    public static void logMismatch(String message) {
        Log.w(TAG, "mismatch: " + message);
    }

    /** The value had another type but was read all the same. */
    public static void logRecovered(String message) {
        Log.i(TAG, "recovered: " + message);
    }
}
