/*
 * Hides the progress view when run, unless a later show request has set the owner's
 * progressShowing flag again since this dismiss was posted.
 */
package com.draratro.wearableapp;

import android.view.View;

import com.draratro.wearableapp.log.Logger2;

class DismissProgressTask implements Runnable {
    final RemoteView owner;

    DismissProgressTask(RemoteView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.progressShowing) {
            Logger2.debug(RemoteView.TAG, "dismissProgressDialog - ");
            owner.progressView.setVisibility(View.GONE);
        }
    }
}
