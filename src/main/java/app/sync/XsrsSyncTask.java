/*
 * Syncs one device's reservation list over an XSRS client and writes it into the local recording
 * database. startSync queues the caller's callback and, if no run is active, either fetches at
 * once or first connects through remote access and fetches once connected. It fetches at once when
 * the connection helper already knows the UUID. Received items are stored on a new thread that
 * then calls finish with 0, and a status event calls finish with that status. onSyncFinished
 * clears the flag and answers every queued callback with the code, the message and the current
 * device record.
 */
package app.sync;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.remoteaccess.ConnectionType;
import com.draratro.tvsideview.common.remoteaccess.DlnaProxy;
import com.draratro.tvsideview.common.remoteaccess.RAError;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;

import app.recording.RecordingDetailDb;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording.core.RecordingLog;
import app.recording.core.XsrsClientProvider;
import app.tv.command.RecordScheduleListResponse;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class XsrsSyncTask extends SyncTask {
    public static final String TAG = "e";
    public final Context context;
    public final RecordingDetailDb store;
    public final String uuid;
    public final XsrsClientProvider clientFactory;
    public boolean syncing;
    public DeviceConnectionManager connectionSettings;
    public final Set<Callbacks.Callback2<RecordingKey, DeviceRecord>> callbacks = new HashSet<>();

    public XsrsSyncTask(Context context, String uuid, XsrsClientProvider clientFactory) {
        this.context = context;
        this.uuid = uuid;
        this.clientFactory = clientFactory;
        this.store = new RecordingDetailDb(context);
    }

    /**
     * Looks the device up on every call rather than caching it, so the result reflects the
     * manager's current record. An unknown UUID is logged and gives null.
     */
    public final DeviceRecord findDeviceRecord() {
        TvSideViewApplication app = (TvSideViewApplication) this.context.getApplicationContext();
        RemoteClientManager rcm = app.getRemoteClientManager();
        try {
            return rcm.getRecord(this.uuid);
        } catch (IllegalArgumentException e) {
            RecordingLog.logDebug(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public synchronized boolean isSyncing(String uuid) {
        return this.syncing;
    }

    @Override
    public synchronized void startSync(String uuid, Callbacks.Callback2<RecordingKey, DeviceRecord> callback) {
        this.callbacks.add(callback);
        // A caller who arrives while a run is active only joins the callback set and is answered
        // when that run ends.
        if (isSyncing(uuid)) return;

        this.syncing = true;
        TvSideViewApplication app = (TvSideViewApplication) this.context.getApplicationContext();
        this.connectionSettings = app.getConnectionHelper();
        // A UUID already registered with the connection helper skips the remote-access connect and
        // fetches directly.
        if (this.connectionSettings.isRegisteredUuid(uuid)) {
            startXsrsSync();
            return;
        }

        DeviceRecord record = findDeviceRecord();
        if (record == null) {
            // An unknown device ends the run with -1. The instance lock is held here, so finish
            // answers from another thread.
            finish(-1, "");
            return;
        }
        String aliasName = record.getClientAliasName();

        // Connect through remote access before syncing
        TelepathyConnectUtil util = TelepathyConnectUtil.getInstance(this.context);
        util.connectDlnaChecked(findDeviceRecord().getTelepathyDeviceId(), new DlnaProxy.ConnectCallback() {
            @Override
            public void onError2(RAError err) {
                DeviceRecord record = XsrsSyncTask.this.findDeviceRecord();
                String aliasName = record.getClientAliasName();
                String errMsg = Objects.toString(err);
                // The flag is cleared in onSyncFinished. The result reports
                // ERR_NETWORK with an empty message.
                XsrsSyncTask.this.finish(SoapStatus.ERR_NETWORK.getValue(), "");
            }

            @Override
            public void onConnected(ConnectionType type) {
                DeviceRecord record = XsrsSyncTask.this.findDeviceRecord();
                String aliasName = record.getClientAliasName();
                DeviceRecord record2 = XsrsSyncTask.this.findDeviceRecord();
                // The connection type from the connect result is stored on the device record
                // before the fetch starts.
                record2.setConnectionType(type);
                XsrsSyncTask.this.startXsrsSync();
            }
        });
    }

    private void startXsrsSync() {
        String str = TAG;
        RecordingLog.logDebug(str, "Start to sync. uuid=" + this.uuid);
        XsrsClient client = this.clientFactory.getXsrsClient(this.uuid);
        if (client == null) {
            // With no XSRS client, the run ends with -1 and an empty message.
            finish(-1, "");
            return;
        }

        XsrsCallbacks.ItemsListener listener = new XsrsCallbacks.ItemsListener() {
            @Override
            public void onItems(List<RecordScheduleListResponse.ScheduleItem> items) {
                int size = items.size();
                // A run that delivers items ends on storeItems' thread, after the insert has
                // finished.
                XsrsSyncTask.this.storeItems(items);
            }

            @Override
            public void onStatus(SoapStatus status) {
                // A socket timeout also removes the device from the connection helper before the
                // run ends with the status value.
                if (status == SoapStatus.ERR_NETWORK_SOCKET_TIMEOUT) {
                    TvSideViewApplication app = (TvSideViewApplication) XsrsSyncTask.this.context.getApplicationContext();
                    DeviceConnectionManager helper = app.getConnectionHelper();
                    String uuid = XsrsSyncTask.this.uuid;
                    helper.removeDevice(uuid);
                }
                XsrsSyncTask.this.finish(status.getValue(), "");
            }
        };
        client.getAllReservations(listener);
    }

    /**
     * Runs under both the class lock taken by finish and this instance's lock. The flag is cleared
     * first, so isSyncing already reads false when the callbacks run; SyncManager's onFinish check
     * relies on this. The set is emptied only after every callback has been answered.
     */
    @Override
    public synchronized void onSyncFinished(int resultCode, String errorMsg) {
        this.syncing = false;
        DeviceRecord record = findDeviceRecord();
        for (Callbacks.Callback2<RecordingKey, DeviceRecord> cb : this.callbacks) {
            cb.onResult(new RecordingKey(resultCode, errorMsg), record);
        }
        this.callbacks.clear();
    }

    public final void storeItems(final List<RecordScheduleListResponse.ScheduleItem> items) {
        // The database insert runs on a new thread, and finish(0, "") follows once the insert
        // completes. This thread does not hold the instance lock, so finish calls onSyncFinished
        // directly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RecordingDetailDb db = XsrsSyncTask.this.store;
                db.insertRecordings(XsrsSyncTask.this.uuid, items);
                XsrsSyncTask.this.finish(0, "");
            }
        }).start();
    }
}
