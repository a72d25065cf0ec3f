/*
 * Answers every connection event from the wearable client by logging it under the MainActivity tag
 * and having the activity recheck its connected devices. A failure also runs a further step built
 * from the result after the recheck.
 */
package com.draratro.wearableapp;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.draratro.wearableapp.log.Logger2;

class MainConnectionCallbacks implements ConnectionCallbacks {
    final MainActivity activity;

    MainConnectionCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension is handled the same way as a new connection: the activity re-derives its
        // state from the devices that are currently reachable.
        Logger2.debug("MainActivity", "onConnectionSuspended: " + cause);
        this.activity.checkConnectedDevices();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Logger2.debug("MainActivity", "onConnected: " + connectionHint);
        this.activity.checkConnectedDevices();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger2.debug("MainActivity", "onConnectionFailed: " + result);
        this.activity.checkConnectedDevices();

        com.google.android.gms.common.b.a(result.c(), this.activity, 0).show();
    }
}
