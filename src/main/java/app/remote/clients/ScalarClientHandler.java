/*
 * Attaches to a device's scalar client as a playing-content listener. It forwards each non-null
 * program detail to a ScalarCallback after updating the broadcasting type manager. start looks up
 * the client and registers with it; stop unregisters and drops both the client and the manager.
 * Error code 16 is passed on as onDeviceId with the record's uuid.
 */
package app.remote.clients;

import android.content.Context;

import app.model.ProgramDetail;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.scalar.ScalarCallbacks;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;

public class ScalarClientHandler implements ConnectableClient, ScalarCallbacks.DetailCallback {
    public static final String TAG = "d";

    public ScalarClient client;

    public ScalarCallback listener;

    public DeviceRecord deviceRecord;

    public RemoteClientManager clientManager;

    public BroadcastingTypeManager broadcastingManager;

    private final Context context;

    public ScalarClientHandler(final Context ctx, final DeviceRecord deviceRecord,
            final ScalarCallback listener) {

        this.listener = listener;
        this.deviceRecord = deviceRecord;
        this.context = ctx;
        broadcastingManager = new BroadcastingTypeManager(ctx);
        clientManager = ((TvSideViewApplication) ctx.getApplicationContext()).getRemoteClientManager();
    }

    @Override
    public void onError(int error) {
        // Only error code 16 is forwarded, as the record's uuid; every other code is ignored.
        if (listener != null && error == 16) {
            listener.onDeviceId(deviceRecord.getUuid());
        }
    }

    @Override
    public void onDetail(final ProgramDetail programDetail) {
        if (programDetail == null || listener == null) {
            return;
        }

        // stop nulls the manager and start recreates it, so the update is skipped when a detail
        // arrives while stopped.
        if (broadcastingManager != null) {
            broadcastingManager.updateFromChannel(programDetail);
        }

        listener.onScalarEvent(client, programDetail);
    }

    @Override
    public boolean start() {
        // Loopback-attribute devices are refused before any client lookup.
        if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(
                deviceRecord))) {
            return false;
        }

        try {
            client = clientManager.getScalarClient(deviceRecord.getUuid());
        } catch (RemoteClientManager.ClientTypeException | IllegalArgumentException e) {
            return false;
        }

        if (client == null) {
            return false;
        }

        // A disconnected client leaves the client field assigned but without a listener.
        if (!client.isConnected()) {
            return false;
        }

        // Recreates the manager that an earlier stop dropped, so a restarted handler updates the
        // broadcasting type again.
        if (broadcastingManager == null) {
            broadcastingManager = new BroadcastingTypeManager(context);
        }
        client.addPlayingContentListener(this);

        return true;
    }

    @Override
    public void stop() {
        // Unregisters before clearing the fields; start must run again before events are received.
        if (client != null) {
            client.removePlayingContentListener(this);
        }
        broadcastingManager = null;
        client = null;
    }
}
