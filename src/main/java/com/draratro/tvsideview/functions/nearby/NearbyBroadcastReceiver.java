/*
 * Starts or cancels nearby-related services in response to Wi-Fi network state broadcasts, but
 * only while the application's nearby feature is enabled. onReceive needs a non-empty action, the
 * application-wide nearby flag and the network-state action. It then sends a CONNECTED state to
 * onConnected and a DISCONNECTED state to onDisconnected. Both handlers act only when
 * NearbyChecker.isAvailable passes, and they launch services with startWakefulService, so a wake
 * lock is held while each service starts. On connect the standby service starts, and the
 * most-viewed and remote services get START_NOTIFICATION if their settings allow it. On disconnect
 * those two get CANCEL_NOTIFICATION under the same settings.
 */
package com.draratro.tvsideview.functions.nearby;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.settings.notification.NotificationSettings;

public class NearbyBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = NearbyBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "in onReceive");

        String action = intent != null ? intent.getAction() : null;

        // The application context is cast to TvSideView to read the nearby flag. A null context or
        // an empty action skips all work.
        if (context != null && !TextUtils.isEmpty(action) && ((TvSideView) context.getApplicationContext()).isNearbyEnabled()) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo bundle = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // States other than CONNECTED and DISCONNECTED, such as CONNECTING, fall through
                // the switch with no effect.
                switch (bundle.getState()) {
                    case CONNECTED:
                        onConnected(context.getApplicationContext());
                        break;
                    case DISCONNECTED:
                        onDisconnected(context.getApplicationContext());
                        break;
                }
            }
        }
    }

    protected void onConnected(Context context) {
        Logger.debug(TAG, "in onConnected");

        if (context == null) {
            return;
        }

        if (NearbyChecker.isAvailable(context)) {
            // The standby service starts before any setting is read, so it runs even when every
            // notification is turned off.
            startWakefulService(context, new Intent(context, NearbyStandbyService.class));

            NotificationSettings notificationSettings = new NotificationSettings(context);
            // The global notification switch gates both per-feature switches, so a feature switch
            // alone starts nothing.
            if (notificationSettings.isNotificationEnabled()) {
                if (notificationSettings.isMostViewedNotificationEnabled()) {
                    startWakefulService(context,
                                        new Intent(context, NearbyMostViewedService.class)
                                                .setAction("START_NOTIFICATION"));
                }

                if (notificationSettings.isRemoteNotificationEnabled()) {
                    startWakefulService(context,
                                        new Intent(context, NearbyRemoteService.class)
                                                .setAction("START_NOTIFICATION"));
                }
            }
        }
    }

    protected void onDisconnected(Context context) {
        Logger.debug(TAG, "in onDisconnected");

        if (context == null) {
            return;
        }

        // This mirrors onConnected but sends CANCEL_NOTIFICATION and leaves the standby service
        // alone. When notifications are disabled overall, nothing is cancelled here.
        if (NearbyChecker.isAvailable(context)) {
            NotificationSettings notificationSettings = new NotificationSettings(context);
            if (notificationSettings.isNotificationEnabled()) {
                if (notificationSettings.isMostViewedNotificationEnabled()) {
                    startWakefulService(context,
                                        new Intent(context, NearbyMostViewedService.class)
                                                .setAction("CANCEL_NOTIFICATION"));
                }

                if (notificationSettings.isRemoteNotificationEnabled()) {
                    startWakefulService(context,
                                        new Intent(context, NearbyRemoteService.class)
                                                .setAction("CANCEL_NOTIFICATION"));
                }
            }
        }
    }

}
