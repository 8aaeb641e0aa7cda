/*
 * BroadcastReceiver singleton that caches whether the device is connected. register binds it to
 * the application context and installs a NetworkChecker for that context. onReceive then refreshes
 * the flag from the checker on each connectivity broadcast. register and unregister are
 * synchronized and return early when there is nothing to do, and the flag and checker are volatile
 * so that other threads read current values.
 */
package com.lanvifen.http.okgoclient.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * The connectivity receiver, one per process. NetworkInterceptor registers it; until a broadcast
 * says otherwise the network counts as available.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private static final NetworkReceiver INSTANCE = new NetworkReceiver();

    /**
     * Starts as true so that requests are not blocked before the first broadcast arrives.
     */
    private volatile boolean available = true;
    /**
     * A checker without a context answers false to every query; register replaces it.
     */
    private volatile NetworkChecker networkChecker = new NetworkChecker(null);
    private Context registeredContext;

    private NetworkReceiver() {
    }

    public static NetworkReceiver getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context) {
        // A second call while registered, or a call with a null context, does nothing.
        if (registeredContext != null || context == null) return;
        // The application context is preferred so that the registration does not hold a
        // shorter-lived context. The given context is used only if getApplicationContext returns
        // null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        networkChecker = new NetworkChecker(app);
        app.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registeredContext = app;
    }

    public synchronized void unregister() {
        if (registeredContext == null) return;
        try {
            registeredContext.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
            // not registered any more
        }
        // Cleared even when unregisterReceiver threw, so that a later register can bind again.
        registeredContext = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Reads the checker's current active-network state rather than the broadcast's extras.
            available = networkChecker.isConnected();
        }
    }

    public boolean isAvailable() {
        return available;
    }

    public NetworkChecker getNetworkChecker() {
        return networkChecker;
    }
}
