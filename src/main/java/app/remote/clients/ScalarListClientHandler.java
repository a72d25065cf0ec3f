/*
 * Follows the same attach pattern as ScalarClientHandler, but registers as an app-status listener
 * and forwards each status list to onStatusesChanged with a null map. start refuses loopback
 * devices, lookups that throw and disconnected clients, and stop unregisters and clears the
 * client. Error code 16 becomes an onDeviceId call with the record's uuid.
 */
package app.remote.clients;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.scalar.ScalarCallbacks;

import model.NameStatus;

import java.util.List;

public class ScalarListClientHandler implements ConnectableClient, ScalarCallbacks.ListCallback {
    public static final String TAG = "e";

    public ScalarClient client;

    public ClientCallback listener;

    public DeviceRecord deviceRecord;

    public RemoteClientManager clientManager;

    public ScalarListClientHandler(final Context ctx, final DeviceRecord deviceRecord,
            final ClientCallback listener) {

        this.listener = listener;
        this.deviceRecord = deviceRecord;
        clientManager = ((TvSideViewApplication) ctx.getApplicationContext()).getRemoteClientManager();
    }

    @Override
    public void onError(final int errorCode) {
        // Only code 16 is forwarded; other codes are dropped.
        if (listener != null && errorCode == 16) {
            listener.onDeviceId(deviceRecord.getUuid());
        }
    }

    @Override
    public void onList(final List<NameStatus> list) {
        if (listener == null) {
            return;
        }

        // The map slot stays null; status maps come only from UnrClientHandler.
        listener.onStatusesChanged(list, null);
    }

    @Override
    public boolean start() {
        if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(
                deviceRecord))) {
            return false;
        }

        // A lookup that throws returns false and leaves client unchanged.
        try {
            client = clientManager.getScalarClient(deviceRecord.getUuid());
        } catch (RemoteClientManager.ClientTypeException | IllegalArgumentException e) {
            return false;
        }

        if (client == null) {
            return false;
        }

        if (!client.isConnected()) {
            return false;
        }

        // The listener is added only after every check passes, so a false result never leaves a
        // registration behind.
        client.addAppStatusListener(this);

        return true;
    }

    @Override
    public void stop() {
        if (client != null) {
            client.removeAppStatusListener(this);
        }
        client = null;
    }
}
