/*
 * Delivers one JSON command string to every node the Wearable API reports as connected, using
 * blocking sends one after another. WearConnection queues it on its executor, so it runs off the
 * caller's thread.
 */
package com.draratro.wearableapp;

import android.util.Log;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;

class CommandSender implements Runnable {
    final WearConnection owner;
    final String command;

    CommandSender(final WearConnection wearConnection, String cmd) {
        this.owner = wearConnection;
        this.command = cmd;
    }

    public void run() {
        // The node list is queried again here, so it can differ from the one sendCommand checked.
        // A failed send is only logged and the loop goes on to the next node.
        for (String nodeId : owner.getConnectedNodeIds()) {
            MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(owner.client, nodeId,
                    "/remoteCmd", command.getBytes()).await();
            if (!result.getStatus().isSuccess()) {
                Log.e("CommandSender", "Failed to send command to node " + nodeId + ": " + result.getStatus());
            }
        }
    }
}
