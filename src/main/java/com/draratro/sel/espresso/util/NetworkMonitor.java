package com.draratro.sel.espresso.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draratro.sel.espresso.EspressoApp;

/**
 * Tells whether the device has a connected network now, from the ConnectivityManager of the
 * espresso application context. Before EspressoApp exists nothing is known, and it answers false.
 */
public final class NetworkMonitor {

    private NetworkMonitor() {
    }

    public static boolean isConnected() {
        Context context = EspressoApp.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
