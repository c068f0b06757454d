/*
 * Answers whether the device has a connected active network.
 */
package com.qualario.android.poweredbyTCYOnline.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {

    private final Context context;

    private NetworkStatus(Context context) {
        // Only the application context is kept, not the caller's activity.
        this.context = context.getApplicationContext();
    }

    public static NetworkStatus getInstance(Context context) {
        // Builds a new instance on each call; nothing is cached.
        return new NetworkStatus(context);
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service or no active network counts as offline; this checks the link,
        // not whether a server answers.
        return info != null && info.isConnected();
    }
}
