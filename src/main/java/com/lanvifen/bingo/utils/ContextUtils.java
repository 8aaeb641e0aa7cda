package com.lanvifen.bingo.utils;

import android.app.Application;
import android.content.Context;

/** Holds the application context for classes that have none of their own. */
public final class ContextUtils {
    private static Application sApplication;

    private ContextUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        return sApplication;
    }
}
