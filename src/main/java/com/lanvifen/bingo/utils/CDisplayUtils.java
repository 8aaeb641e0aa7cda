/*
 * Reads display sizes from the application context kept by ContextUtils, so ContextUtils.init must
 * have run before any call.
 */
package com.lanvifen.bingo.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class CDisplayUtils {
    private CDisplayUtils() {
    }

    private static DisplayMetrics metrics() {
        return ContextUtils.getContext().getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px. For negative dp the
        // cast truncates toward zero instead.
        return (int) (dp * getDisplayDensity() + 0.5f);
    }

    public static float getDisplayDensity() {
        return metrics().density;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /**
     * Resource metrics can leave out the system bars, so this may be smaller than
     * getWindowActualH.
     */
    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** The real height of the display, system bars included. */
    public static int getWindowActualH() {
        WindowManager wm = (WindowManager) ContextUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics real = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(real);
        return real.heightPixels;
    }
}
