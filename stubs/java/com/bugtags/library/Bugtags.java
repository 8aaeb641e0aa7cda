/*
 * Stand-in for the Bugtags crash-report SDK (com.bugtags.library), which no registry serves.
 * Plain: it sends nothing anywhere; it only logs.
 */
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.MotionEvent;

public final class Bugtags {
    private static final String TAG = "Bugtags";

    private Bugtags() {
    }

    public static void start(String appKey, Application application, int invocationEvent, BugtagsOptions options) {
        Log.i(TAG, "start " + appKey + " event " + invocationEvent + " crash log " + options.trackingCrashLog);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
