package com.lanvifen.ekwplugins.utils;

import android.content.Context;

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        // getNetworkString answers "0" exactly when no network is connected.
        return !"0".equals(DeviceInfoUtils.getNetworkString(context));
    }
}
