/*
 * Runs when the progress wait expires: it shows the TV as off in the owner's view, then starts
 * hiding the progress view.
 */
package com.draratro.wearableapp;

import com.draratro.wearableapp.log.Logger2;

class ProgressTimeoutTask implements Runnable {
    final RemoteView owner;
    ProgressTimeoutTask(RemoteView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Logger2.debug(RemoteView.TAG, "progressTimeout!");
        owner.updateConnectionState(false);
        owner.dismissProgressDialog();
    }
}
