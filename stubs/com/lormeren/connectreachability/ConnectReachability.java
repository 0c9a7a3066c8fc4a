/*
 * Stand-in for the Lormeren connectreachability library: tells whether the device has a network
 * connection, backed by Android's ConnectivityManager.
 */
package com.lormeren.connectreachability;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectReachability {

    private static ConnectReachability instance;

    private final ConnectivityManager connectivityManager;

    private ConnectReachability(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Each call replaces the shared instance, so it follows the latest application context. */
    public static synchronized ConnectReachability createInstance(Context context) {
        instance = new ConnectReachability(context);
        return instance;
    }

    /** Null until createInstance is called. */
    public static synchronized ConnectReachability getInstance() {
        return instance;
    }

    @SuppressWarnings("deprecation")
    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
