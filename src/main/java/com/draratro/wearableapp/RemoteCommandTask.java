/*
 * Sends one command string on the /remoteCmd path to each connected node, through the manager's
 * client. The string is encoded with the platform default charset by getBytes(). WearRemoteManager
 * queues this task on its thread pool.
 */
package com.draratro.wearableapp;

import java.util.Iterator;

class RemoteCommandTask implements Runnable {
    final WearRemoteManager manager;
    final String command;

    RemoteCommandTask(WearRemoteManager owner, String command) {
        this.manager = owner;
        this.command = command;
    }
    @Override
    public void run() {
        // The node ids are fetched again here rather than reused from sendCommand, so only nodes
        // still connected when the task runs are targeted.
        Iterator<String> iterator = this.manager.getConnectedNodeIds().iterator();

        while (iterator.hasNext()) {
            String node = (String) iterator.next();
            // the send result is checked but not acted on
            if (!((com.google.android.gms.wearable.q) com.google.android.gms.wearable.x.c.a(this.manager.client, node,
                    "/remoteCmd", this.command.getBytes()).b()).b().e()) {}
        }
    }
}
