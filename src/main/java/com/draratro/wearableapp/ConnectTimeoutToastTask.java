/*
 * Shows a short toast with the wear-to-mobile connection error string; CheckConnectionTask posts
 * it to the UI thread when the registered-device request returns false.
 */
package com.draratro.wearableapp;

import android.widget.Toast;

import com.draratro.tvsideview.phone.R;

class ConnectTimeoutToastTask implements Runnable {
    final CheckConnectionTask task;

    ConnectTimeoutToastTask(CheckConnectionTask owner) {
        this.task = owner;
    }

    @Override
    public void run() {
        Toast.makeText(this.task.activity,
                this.task.activity.getResources().getString(R.string.IDMR_TEXT_ERRMSG_WEAR_CONNECT_MOBILE), Toast.LENGTH_SHORT).show();
    }
}
