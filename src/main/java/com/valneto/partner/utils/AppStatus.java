/*
 * Reports whether an active network is connected, through one shared instance.
 */
package com.valneto.partner.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class AppStatus {

    private static AppStatus instance = new AppStatus();

    public static AppStatus getInstance(Context context) {
        // The context argument is unused; the same object is returned every time.
        return instance;
    }

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, isOnline returns false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
