/*
 * Attaches to a device's UNR client by uuid and resumes its session. Each notification status is
 * turned into a map from status name to status and passed to a ClientCallback with a null list.
 * Before forwarding, the viewingStatus entry updates the broadcasting type manager. stop ends the
 * session, unregisters and clears the client, so statuses reach the listener only between a
 * successful start and stop.
 */
package app.remote.clients;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.common.unr.MUnrClient;
import com.draratro.tvsideview.common.unr.NotificationStatus;
import com.draratro.tvsideview.common.unr.StatusCallback;
import com.draratro.tvsideview.common.unr.cers.NotifyStatus;
import com.draratro.tvsideview.common.unr.cers.ViewingStatus;

import java.util.HashMap;

public class UnrClientHandler implements ConnectableClient, StatusCallback {

    public MUnrClient unrClient;

    public Context context;

    public ClientCallback listener;

    public RemoteClientManager clientManager;

    public BroadcastingTypeManager broadcastingManager;

    public final String deviceId;

    public UnrClientHandler(final Context ctx, final String deviceId, final ClientCallback listener) {
        this.context = ctx;
        this.listener = listener;
        clientManager = ((TvSideViewApplication) ctx.getApplicationContext()).getRemoteClientManager();
        broadcastingManager = new BroadcastingTypeManager(this.context);
        this.deviceId = deviceId;
    }

    @Override
    public void onStatus(NotificationStatus status) {
        if (status == null) {
            return;
        }

        // Later entries with the same name overwrite earlier ones; for example, two viewingStatus
        // entries leave only the second in the map.
        HashMap<NotifyStatus.StatusName, NotifyStatus> unrStatusMap = new HashMap<>();
        for (NotifyStatus notifyStatus : status.getStatuses()) {
            unrStatusMap.put(notifyStatus.getStatusName(), notifyStatus);
        }

        if (broadcastingManager != null) {
            // The cast assumes the viewingStatus entry is a ViewingStatus; a missing entry passes
            // null, and unrClient may also be null at this point.
            broadcastingManager.updateFromViewingStatus((ViewingStatus) unrStatusMap.get(NotifyStatus.StatusName.viewingStatus),
                    unrClient);
        }

        // The manager update above still runs without a client; only forwarding to the listener is
        // suppressed.
        if (unrClient == null || listener == null) {
            return;
        }

        listener.onStatusesChanged(null, unrStatusMap);
    }

    @Override
    public boolean start() {
        try {
            unrClient = clientManager.getUnrClient(deviceId);
        } catch (RemoteClientManager.ClientTypeException e) {
            return false;
        }

        if (unrClient == null) {
            return false;
        }

        if (!unrClient.isConnected()) {
            return false;
        }

        // The listener is registered before the session resumes, and stop reverses this by ending
        // the session before removing the listener.
        unrClient.addListener(this);
        unrClient.resumeSession();

        return true;
    }

    @Override
    public void stop() {
        // The broadcasting manager is kept across stop, unlike in ScalarClientHandler.
        if (unrClient != null) {
            unrClient.stopSession();
            unrClient.removeListener(this);
        }
        unrClient = null;
    }
}
