/*
 * Relays Wearable connection events to MainActivity. Each event is logged and makes the activity
 * recheck its connected devices, and a failure also shows the Play services error dialog for the
 * result's error code.
 */
package com.draratro.wearableapp;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.draratro.wearableapp.util.Logger;

class MainConnectionListener implements WearConnection.ConnectionListener {
    final MainActivity activity;

    MainConnectionListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onConnected(Bundle bundle) {
        Logger.info("MainActivity", "onConnected: " + bundle);
        activity.checkConnectedDevices();
    }

    public void onConnectionFailed(ConnectionResult result) {
        Logger.info("MainActivity", "onConnectionFailed: " + result);
        // The device check runs before the dialog appears, so the activity's device state is
        // updated even when connecting fails.
        activity.checkConnectedDevices();
        GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, 0).show();
    }

    public void onConnectionSuspended(int i) {
        Logger.info("MainActivity", "onConnectionSuspended: " + i);
        activity.checkConnectedDevices();
    }
}
