/*
 * Runs on the owner's executor thread and maps the button id to the matching call on the owner's
 * gApiClient, passing the key action where the call takes one. Any call that returns false posts
 * an error task to the owner's handler, so it runs on the handler's thread rather than the
 * executor.
 */
package com.draratro.wearableapp;

import com.draratro.remote.model.KeyAction;
import com.draratro.tvsideview.phone.R;

class SendKeyTask implements Runnable {
    final RemoteView owner;
    final int keyCode;
    final KeyAction command;

    SendKeyTask(RemoteView owner, int keyCode, KeyAction command) {
        this.owner = owner;
        this.keyCode = keyCode;
        this.command = command;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        switch (keyCode) {
            case R.id.power:
                // Power takes no key action, so the command is not passed.
                isSuccess = owner.gApiClient.power();
                break;
            case R.id.volume_up:
                isSuccess = owner.gApiClient.volumeUp(command);
                break;
            case R.id.volume_down:
                isSuccess = owner.gApiClient.volumeDown(command);
                break;
            case R.id.channel_up:
                isSuccess = owner.gApiClient.channelUp(command);
                break;
            case R.id.channel_down:
                isSuccess = owner.gApiClient.channelDown(command);
                break;
            // An unknown id leaves isSuccess false, so it also posts the error task.
            default:
                break;
        }

        if (!isSuccess) {
            owner.handler.post(new ViewConnectErrorTask(this));
        }
    }
}
