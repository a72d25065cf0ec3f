/*
 * Forwards each click to the owner's sendCommand as a single HIT command, keyed by the clicked
 * view's id.
 */
package com.draratro.wearableapp;

import android.view.View;

import com.draratro.remote.model.KeyAction;

class RemoteClickListener implements View.OnClickListener {
    final RemoteView owner;

    RemoteClickListener(RemoteView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.sendCommand(v.getId(), KeyAction.HIT);
    }
}
