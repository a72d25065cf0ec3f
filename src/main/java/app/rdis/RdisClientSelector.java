/*
 * Picks, configures and connects the remote-input client for a server. The choice is cached by
 * server id and server URL, so repeated calls for the same device return the same client.
 * RdisClient is used only for a primary server that has a server id and session control; in every
 * other case PetitRdisClient is used. reset disconnects the current client and clears the cached
 * server id, which forces the next getClient call to rebuild.
 */
package app.rdis;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.functions.remote.rdis.RdisClientBase;

public class RdisClientSelector {

    public static final String TAG = "c";

    public final Context context;

    public String serverId;

    public String deviceId;

    /**
     * Holds the singleton picked by getClient; it is null after reset.
     */
    public RdisClientBase client;

    public RdisClientSelector(Context context) {
        this.context = context;
    }

    public void reset() {
        if (client != null) {
            client.disconnect();
            client = null;
        }
        serverId = null;
    }

    public synchronized RdisClientBase getClient(String serverId) {

        RemoteClientManager remoteClientManager =
                ((TvSideView) context.getApplicationContext()).getRemoteClientManager();
        IrccController irccClient;
        try {
            irccClient = remoteClientManager.getIrccClient(serverId);
        } catch (RemoteClientManager.ClientTypeException e) {
            return null;
        }

        DeviceRecord record = remoteClientManager.getRecord(serverId);
        // A client is built only while the IRCC connection for this server is up and a device
        // record exists.
        if (irccClient == null || !irccClient.isConnected() || record == null) {
            return null;
        }

        final String deviceId = DeviceRecordUtils.getServerUrl(record);
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }

        // A cache hit needs both values to match. If the same id now has a different server URL,
        // the old client is dropped and a new one connects.
        if (serverId.equals(this.serverId) && deviceId.equals(this.deviceId)) {
            return client;
        }

        reset();

        final String rdiServerId = DeviceRecordUtils.getServerId(record);
        if (!TextUtils.isEmpty(rdiServerId) && record.isRdisSessionControl()) {
            if (DeviceRecordUtils.isPrimaryServer(record)) {
                client = RdisClient.getInstance();
            } else {
                client = PetitRdisClient.getInstance();
            }
        } else {
            client = PetitRdisClient.getInstance();
        }

        int primaryServerId = 0;
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a missing or
            // non-numeric server id gives 0.
            primaryServerId = Integer.parseInt(DeviceRecordUtils.getServerId(record));
        } catch (NumberFormatException e) {
            // ignore
        }

        String clientName = buildClientName(record);
        if (clientName == null) {
            // Returning here leaves client set but serverId null, so the next call misses the
            // cache and selects again.
            return null;
        }
        this.deviceId = DeviceRecordUtils.getServerUrl(record);
        client.configure(clientName, primaryServerId, this.deviceId, record.isRdisSessionControl());
        client.connect(context);

        // The server id is stored last, so the cache can match only after configure and connect
        // have been issued.
        this.serverId = serverId;
        return client;
    }

    public final String buildClientName(DeviceRecord record) {
        AppPreferences pref = ((TvSideView) context.getApplicationContext()).getPreferences();
        // Dedicated clients get a fixed prefix in front of the device name; all other types use
        // the stored client name as is.
        if (record.getClientType() == ClientType.DEDICATED_UNR) {
            return "TVSideView:" + pref.getDeviceName();
        } else {
            return pref.getClientName();
        }
    }
}
