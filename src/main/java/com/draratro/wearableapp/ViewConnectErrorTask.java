/*
 * Shows a short connection-error toast using the context of the given SendKeyTask's owner, then
 * sets that owner's connected display to child 1.
 */
package com.draratro.wearableapp;

import android.widget.Toast;

import com.draratro.tvsideview.phone.R;

class ViewConnectErrorTask implements Runnable {
    final SendKeyTask owner;

    ViewConnectErrorTask(SendKeyTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.owner.getContext(),
                this.owner.owner.getResources().getString(R.string.IDMR_TEXT_ERRMSG_WEAR_CONNECT_MOBILE), Toast.LENGTH_SHORT).show();
        this.owner.owner.setDisplayedConnectedChild(1);
    }
}
