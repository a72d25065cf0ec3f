/*
 * Runs one schedule sync for a single device and stores the fetched items in the local recording
 * database. startSync records the caller's callback and starts a fetch only when none is running.
 * The listener's final or error event hands off to a new thread, which writes the items and calls
 * finish, and finish reaches onSyncFinished. That method clears the flag, snapshots the waiting
 * callbacks and answers each with the result code and device record. The syncing flag and callback
 * set are shared state changed under this instance's lock.
 */
package app.sync;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.scalar.ScheduleService;
import com.draratro.tvsideview.common.scalar.MediaInfo2;

import app.recording.RecordingDetailDb;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording.core.RecordingLog;
import app.recording.core.ScalarClientProvider;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScalarSyncTask extends SyncTask {
    public final Context context;
    public final RecordingDetailDb database;
    public final String deviceUuid;
    public final ScalarClientProvider clientFactory;
    /**
     * Holds the callbacks of every startSync call made during one run. Because it is a set, the
     * same callback object added twice is answered once.
     */
    public final Set<Callbacks.Callback2<RecordingKey, DeviceRecord>> callbacks = new HashSet<>();
    public boolean syncing;
    public static final String LOG_TAG = "a";
    public static final int PAGE_SIZE = 100;

    public ScalarSyncTask(Context context, String deviceUuid, ScalarClientProvider clientFactory) {
        this.context = context;
        this.database = new RecordingDetailDb(context);
        this.deviceUuid = deviceUuid;
        this.clientFactory = clientFactory;
    }

    @Override
    public synchronized boolean isSyncing(String deviceUuid) {
        return this.syncing;
    }

    @Override
    public synchronized void startSync(String deviceUuid, Callbacks.Callback2<RecordingKey, DeviceRecord> callback) {
        this.callbacks.add(callback);
        // A caller who arrives while a run is active only joins the callback set. It is answered
        // when the running fetch ends.
        if (isSyncing(deviceUuid)) return;
        this.syncing = true;
        startScalarSync();
    }

    @Override
    public void onSyncFinished(int resultCode, String errorMsg) {
        final Set<Callbacks.Callback2<RecordingKey, DeviceRecord>> pending;
        // The set is copied and cleared under the lock, and the callbacks are invoked outside it.
        // A callback that calls startSync again therefore starts a fresh run instead of being
        // cleared along with this batch.
        synchronized (this) {
            this.syncing = false;
            pending = new HashSet<>(this.callbacks);
            this.callbacks.clear();
        }
        TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();
        RemoteClientManager rcm = app.getRemoteClientManager();
        DeviceRecord record = null;
        try {
            record = rcm.getRecord(this.deviceUuid);
        } catch (IllegalArgumentException e) {
            RecordingLog.logDebug(LOG_TAG, e.getMessage());
        }
        for (Callbacks.Callback2<RecordingKey, DeviceRecord> cb : pending) {
            cb.onResult(new RecordingKey(resultCode), record);
        }
    }

    public final void startScalarSync() {
        ScheduleService.ScheduleListener listener = new ScheduleService.ScheduleListener() {
            @Override
            public void onPageLoaded(List<MediaInfo2> items) {}

            @Override
            public void onAllLoaded(List<MediaInfo2> items) {
                ScalarSyncTask.this.dispatchResult(items, 0);
            }

            @Override
            public void onError(int error) {
                ScalarSyncTask.this.dispatchResult(null, error);
            }
        };

        ScalarClient client = this.clientFactory.getScalarClient(this.deviceUuid);
        if (client == null) {
            // With no client, the run ends at once with -1. startSync still holds the instance
            // lock at this point, so finish delivers the result from another thread.
            finish(-1, null);
            return;
        }
        ScheduleService service = client.getRecordingService();
        service.fetchScheduleListAsync(PAGE_SIZE, listener);
    }

    public final void dispatchResult(final List<MediaInfo2> items, final int errorCode) {
        // The database work runs on a new thread. Items are written only when errorCode is 0, and
        // finish runs in either case, so the flag and the callbacks are released even after an
        // error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    database.insertFromItems(deviceUuid, items);
                }
                finish(errorCode, null);
            }
        }).start();
    }
}
