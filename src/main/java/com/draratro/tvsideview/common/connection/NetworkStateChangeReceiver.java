/*
 * Listens for Wi-Fi network-state broadcasts. When the state is CONNECTED, it reads the current
 * access point's BSSID from WifiManager and passes it, together with the application context, to
 * BssidHandler.onWifiConnected. Other actions and states are ignored, and a missing BSSID is only
 * logged.
 */
package com.draratro.tvsideview.common.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.draratro.tvsideview.common.util.DevLog;

public class NetworkStateChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkStateChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            switch (networkInfo.getState()) {
                case CONNECTED:
                    String bssId = getCurrentBssid(context);
                    if (TextUtils.isEmpty(bssId)) {
                        DevLog.e(TAG, "failed getBssId");
                    } else {
                        // The application context is passed because it stays valid after onReceive
                        // returns, unlike the receiver's context.
                        BssidHandler.onWifiConnected(context.getApplicationContext(), bssId);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null when the WifiManager or its connection info is unavailable; the caller treats
     * null and an empty string the same way.
     */
    private String getCurrentBssid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String currentBssid = null;
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                currentBssid = wifiInfo.getBSSID();
            }
        }
        return currentBssid;
    }
}
