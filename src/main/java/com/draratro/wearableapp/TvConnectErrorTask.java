/*
 * Shows a short connection-error toast using the RemoteView's context, then switches the
 * RemoteView's connected display to child 1.
 */
package com.draratro.wearableapp;

import android.widget.Toast;

import com.draratro.tvsideview.phone.R;

class TvConnectErrorTask implements Runnable {
    final RemoteView owner;

    TvConnectErrorTask(RemoteView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.getContext(),
                this.owner.getResources().getString(R.string.IDMR_TEXT_ERRMSG_WEAR_CONNECT_MOBILE), Toast.LENGTH_SHORT).show();
        this.owner.setDisplayedConnectedChild(1);
    }
}
