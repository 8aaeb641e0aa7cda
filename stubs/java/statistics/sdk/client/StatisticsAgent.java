/*
 * Stand-in for the statistics SDK (statistics.sdk.client), which no registry serves. Plain: no
 * network; init answers its callback from its inputs.
 */
package statistics.sdk.client;

import android.content.Context;

public final class StatisticsAgent {
    private static final StatisticsAgent INSTANCE = new StatisticsAgent();
    private boolean debugMode;

    public interface InitCallback {
        void onResult(int code, String result);
    }

    public static StatisticsAgent getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** Answers 0 when an app key is given, -1 when it is missing. */
    public void init(Context context, String appKey, InitCallback callback) {
        boolean ok = context != null && appKey != null && !appKey.isEmpty();
        if (callback != null) {
            callback.onResult(ok ? 0 : -1, (ok ? "initialised " + appKey : "no app key") + (debugMode ? " (debug)" : ""));
        }
    }
}
