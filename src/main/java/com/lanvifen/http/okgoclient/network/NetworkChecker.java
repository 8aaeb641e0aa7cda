/*
 * Asks ConnectivityManager for the active network on every call instead of caching it. With a null
 * context the manager stays null, so every query answers false. The type checks go through
 * connected, which requires both a live connection and a matching type.
 */
package com.lanvifen.http.okgoclient.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection type queries on ConnectivityManager; all false without a context.
 */
public class NetworkChecker {
    /**
     * Null when the checker was built without a context.
     */
    private final ConnectivityManager manager;

    public NetworkChecker(Context context) {
        manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private NetworkInfo active() {
        // getActiveNetworkInfo gives null when no network is active, which is why every caller
        // checks for null.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * A network of the requested type that is still connecting yields false here, unlike isWifi.
     */
    private boolean connected(int type) {
        NetworkInfo info = active();
        return info != null && info.isConnected() && info.getType() == type;
    }

    public boolean isConnected() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    /** The active network is Wi-Fi (connected or connecting). */
    public boolean isWifi() {
        NetworkInfo info = active();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isWifiConnected() {
        return connected(ConnectivityManager.TYPE_WIFI);
    }

    public boolean isWiredConnected() {
        // An active Ethernet link answers true here but false from isWifiConnected and
        // isMobileConnected.
        return connected(ConnectivityManager.TYPE_ETHERNET);
    }

    public boolean isMobileConnected() {
        return connected(ConnectivityManager.TYPE_MOBILE);
    }
}
