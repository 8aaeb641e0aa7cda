/*
 * Starts the app-wide singletons in order: stored user state, resource context and executor, then
 * the recorder.
 */
package com.lanvifen.bingo.manager;

import android.content.Context;

public class AppInitializer {
    public static void initialize(Context context) {
        UserManager.getInstance().loadUserInfo(context);
        ResourceManager.getInstance().init(context);
        RecordManager.getInstance().init();
    }
}
