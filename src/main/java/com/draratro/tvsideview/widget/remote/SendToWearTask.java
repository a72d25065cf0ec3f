package com.draratro.tvsideview.widget.remote;

import com.draratro.tvsideview.common.util.DevLog;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;

/**
 * Sends one message to every watch connected when it runs, on the receiver's executor: the
 * connected nodes are looked up and each send is waited for.
 */
public class SendToWearTask implements Runnable {
    public final WearNotifyReceiver receiver;
    public final String path;
    public final String data;

    public SendToWearTask(WearNotifyReceiver receiver, String path, String data) {
        this.receiver = receiver;
        this.path = path;
        this.data = data;
    }

    @Override
    public void run() {
        for (String nodeId : WearNotifyReceiver.callLoadConnectedNodeIds(receiver)) {
            MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(WearNotifyReceiver.getWearApi(receiver),
                    nodeId, path, data.getBytes()).await();
            if (!result.getStatus().isSuccess()) {
                DevLog.debug(WearNotifyReceiver.getTag(), "sendToWear failed: " + path + " to " + nodeId);
            }
        }
    }
}
