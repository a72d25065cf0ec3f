/*
 * Reads the recorded items of one device through a client's recording service and replaces that
 * device's rows in a local RecordingDb. connect queues the caller's callback and starts a read
 * unless one is already running. Later connect calls made during a read only join the pending set.
 * When the response or an error status arrives, a new thread stores the items (on success only).
 * finishWithStatus then clears the connected flag and calls every pending callback with the status
 * wrapped in a RecordingKey.
 */
package devicecontrol2;

import app.recording.RecordingDb;
import app.recording.core.Callbacks.Callback2;
import app.recording.core.RecordingKey;
import app.recording.core.RecordingLog;
import app.recording.core.ScalarClientProvider;

import callbacks.ResultCallback;

import ixrivan.RecordingFailure;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.MediaInfo2;
import com.draratro.tvsideview.common.scalar.Range;
import com.draratro.tvsideview.common.scalar.ScalarClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the recorded items of one Scalar device and stores them.
 */
public class ScalarConnection implements ClientConnector {

    private static final String TAG = "d";

    /**
     * Upper bound of the single range requested from the service.
     */
    private static final int PAGE_SIZE = 100;

    private final Context context;
    private final RecordingDb store;
    private final String deviceId;
    /**
     * Callbacks waiting for the running read, guarded by this object's lock; as a HashSet it calls
     * the same callback object only once even if it was added twice.
     */
    private final Set<Callback2<RecordingKey, DeviceRecord>> pendingListeners = new HashSet<>();
    /**
     * True from the start of a read until finishWithStatus; isConnected returns it without looking
     * at the uuid argument.
     */
    private boolean connected;
    private final ScalarClientProvider clientFactory;

    public ScalarConnection(Context context, String uuid, ScalarClientProvider clientFactory) {
        this.context = context;
        this.store = new RecordingDb(context);
        this.deviceId = uuid;
        this.clientFactory = clientFactory;
    }

    @Override
    public synchronized void connect(String uuid, Callback2<RecordingKey, DeviceRecord> listener) {
        // The callback is queued before the check, so a caller arriving mid-read is served by that
        // read's result.
        pendingListeners.add(listener);
        if (isConnected(uuid)) {
            return;
        }
        connected = true;
        // Runs while holding the lock; if no client is available, finishWithStatus(-1) runs here
        // on the caller's thread.
        requestItems();
    }

    /**
     * Return true when client is connected to the device.
     */
    @Override
    public synchronized boolean isConnected(String uuid) {
        return connected;
    }

    private void finishWithStatus(int status) {
        List<Callback2<RecordingKey, DeviceRecord>> listeners;
        synchronized (this) {
            connected = false;
            // Listeners are copied and cleared under the lock and then called outside it, so a
            // callback can call connect again and start a fresh read.
            listeners = new ArrayList<>(pendingListeners);
            pendingListeners.clear();
        }
        RemoteClientManager manager = ((TvSideViewApplication)context.getApplicationContext()).getRemoteClientManager();
        DeviceRecord rec;
        try {
            rec = manager.getRecord(deviceId);
        } catch (IllegalArgumentException e) {
            RecordingLog.logDebug(TAG, e.getMessage());
            rec = null;
        }
        for (Callback2<RecordingKey, DeviceRecord> l : listeners) {
            // Status 0 means items were stored, -1 means no client was available, and any other
            // value comes from handleStatus.
            l.onResult(new RecordingKey(status), rec);
        }
    }

    private void requestItems() {
        ResultCallback cb = new ResultCallback() {
            @Override
            public void onResult(RecordingFailure[] result) {
                List<MediaInfo2> items = new ArrayList<>();
                // Each RecordingFailure is built into a MediaInfo2, and status 0 marks the result
                // as a success.
                for (RecordingFailure info : result) {
                    items.add(new MediaInfo2.Builder(info).build());
                }
                deliverResults(items, 0);
            }

            @Override
            public void handleStatus(int status, String body) {
                // An error passes null items, which deliverResults never stores because the status
                // is non-zero.
                deliverResults(null, status);
            }
        };

        ScalarClient client = clientFactory.getScalarClient(deviceId);
        if (client == null) {
            finishWithStatus(-1);
            return;
        }
        // One request covers indices 0 to PAGE_SIZE (100).
        Range range = new Range();
        range.min = 0;
        range.max = PAGE_SIZE;
        client.getRecordingService().registerSchedule(range, cb);
    }

    private void deliverResults(final List<MediaInfo2> items, final int status) {
        // The database write and the listener calls run on a new thread instead of the thread that
        // delivered the response.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (status == 0) {
                    // Replaces, rather than merges, the stored items for this device.
                    store.replaceForUuid(deviceId, items);
                }
                finishWithStatus(status);
            }
        }).start();
    }
}
