package com.lanvifen.ekwplugins.utils;

import android.app.Activity;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Status-bar colour and icon mode, done through ImmersionBar.
 */
public class StatusBarUtil {
    /** StatusBarLightMode's answer when the system cannot show dark icons. */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_DARK_FONT = 3;

    public static void setStatusBarColorLightMode(Activity activity, int color) {
        ImmersionBar.with(activity).statusBarColorInt(color).statusBarDarkFont(true).init();
    }

    public static boolean isDarkColor(int[] rgb) {
        return rgb[0] * 0.299 + rgb[1] * 0.587 + rgb[2] * 0.114 < 128;
    }

    /**
     * Dark status-bar icons; returns the type code StatusBarDarkMode takes.
     */
    public static int StatusBarLightMode(Activity activity) {
        if (!ImmersionBar.isSupportStatusBarDarkFont()) {
            return TYPE_NONE;
        }
        ImmersionBar.with(activity).statusBarDarkFont(true).init();
        return TYPE_DARK_FONT;
    }

    /**
     * Light status-bar icons for a dark bar.
     */
    public static void StatusBarDarkMode(Activity activity, int type) {
        if (type != TYPE_NONE) {
            ImmersionBar.with(activity).statusBarDarkFont(false).init();
        }
    }
}
