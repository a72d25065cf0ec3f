/*
 * Handles broadcasts by resetting the shared ActionCounter when the action equals DELETE_ACTION;
 * any other action is ignored.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.notify.ActionCounter;

public class TapDownloadNotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = TapDownloadNotificationBroadcastReceiver.class.getSimpleName();

    public final void resetActionCounter() {
        ActionCounter c = ActionCounter.getInstance();
        c.reset();
    }

    @Override
    public void onReceive(Context context,
            Intent intent) {

        String action = intent.getAction();

        // The constant is on the left, so a null action compares false.
        if(TelvaLinConstants.DELETE_ACTION.equals(action)) {
            resetActionCounter();
        }
    }
}
