/*
 * Shows the progress view when run, unless a dismiss has cleared the owner's progressShowing flag
 * during the delay since this task was posted.
 */
package com.draratro.wearableapp;

import android.view.View;

import com.draratro.wearableapp.log.Logger2;

class ShowProgressTask implements Runnable {
    final RemoteView owner;
    ShowProgressTask(RemoteView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.progressShowing) {
            Logger2.debug(RemoteView.TAG, "showProgressDialog - ");
            owner.progressView.setVisibility(View.VISIBLE);
        }
    }
}
