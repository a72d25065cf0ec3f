/*
 * Acts as the single entry point that routes recording and sync requests to per-device handlers.
 * Each device UUID is mapped lazily to a RecordingScheduler for reservation work and a SyncTask
 * for schedule syncing, chosen from the device's client type and cached in two maps. Fetch and
 * schedule calls are wrapped so content listeners are told after each result; status and list
 * calls are forwarded unchanged. Sync-state listeners get onStart when the first device begins and
 * onFinish once no cached task reports syncing.
 */
package app.sync;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.common.recording.timer.ScalarReservationService;

import app.recording.core.Callbacks;
import app.recording.core.ContentChangedListener;
import app.recording.core.RecordingCallback;
import app.recording.core.RecordingKey;
import app.recording.core.RecordingLog;
import app.recording.core.ScalarClientProvider;
import app.recording.core.XsrsClientProvider;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class SyncManager extends SyncTask implements RecordingScheduler {
    public static final String TAG = "c";
    /**
     * A process-wide instance, created on the first getInstance call. Later calls return it and
     * ignore the context they pass.
     */
    public static SyncManager INSTANCE;
    public final Map<String, RecordingScheduler> timerHandlers = new HashMap<>();
    public final Map<String, SyncTask> syncTasks = new ConcurrentHashMap<>();
    public final CopyOnWriteArraySet<RecordingCallback> syncStateListeners = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet<ContentChangedListener> contentListeners = new CopyOnWriteArraySet<>();
    /**
     * Holds the application context. The lookups below cast it to the application class to reach
     * the remote client manager.
     */
    public final Context context;

    public SyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SyncManager getInstance(Context context) {
        if (INSTANCE != null) return INSTANCE;
        INSTANCE = new SyncManager(context);
        return INSTANCE;
    }

    public void addSyncStateListener(RecordingCallback listener) {
        this.syncStateListeners.add(listener);
    }

    public void removeSyncStateListener(RecordingCallback listener) {
        this.syncStateListeners.remove(listener);
    }

    public void addContentListener(ContentChangedListener listener) {
        this.contentListeners.add(listener);
    }

    public void removeContentListener(ContentChangedListener listener) {
        this.contentListeners.remove(listener);
    }

    public final void notifyContentChanged() {
        for (ContentChangedListener listener : this.contentListeners) {
            listener.onContentChanged();
        }
    }

    /**
     * Returns the cached handler if there is one. Otherwise it looks up the device and creates a
     * handler only for DEDICATED_SCALAR clients. An unknown UUID (IllegalArgumentException from
     * the lookup) or any other client type yields null, and the callers below turn that into a -1
     * result. Null is never cached, so the lookup repeats on each call for such devices.
     */
    public final RecordingScheduler getTimerHandler(String deviceUuid) {
        if (this.timerHandlers.containsKey(deviceUuid)) {
            return this.timerHandlers.get(deviceUuid);
        }

        TvSideViewApplication app = (TvSideViewApplication) this.context;
        RemoteClientManager rcm = app.getRemoteClientManager();
        DeviceRecord record;
        try {
            record = rcm.getRecord(deviceUuid);
        } catch (IllegalArgumentException e) {
            return null;
        }

        switch (record.getClientType()) {
            case DEDICATED_SCALAR:
                ScalarReservationService handler = new ScalarReservationService(this.context, new ScalarClientProvider(this.context));
                this.timerHandlers.put(deviceUuid, handler);
                return handler;
            default:
                return null;
        }
    }

    /**
     * Works like getTimerHandler, but for sync tasks. A scalar device gets a ScalarSyncTask if it
     * supports recording or reminders, an XSRS device always gets an XsrsSyncTask, and any other
     * type gets null. Created tasks are cached per UUID, so each device keeps one task, and its
     * in-flight state, across calls.
     */
    public final SyncTask getSyncTask(String deviceUuid) {
        if (this.syncTasks.containsKey(deviceUuid)) {
            return this.syncTasks.get(deviceUuid);
        }

        TvSideViewApplication app = (TvSideViewApplication) this.context;
        RemoteClientManager rcm = app.getRemoteClientManager();
        DeviceRecord record;
        try {
            record = rcm.getRecord(deviceUuid);
        } catch (IllegalArgumentException e) {
            return null;
        }

        SyncTask task;
        switch (record.getClientType()) {
            case DEDICATED_SCALAR:
                // A scalar device that supports neither recording nor reminders gets no task, and
                // startSync reports it as failed with -1.
                if (!record.isRecordingSupported() && !record.isReminderSupported()) {
                    return null;
                }
                task = new ScalarSyncTask(this.context, deviceUuid, new ScalarClientProvider(this.context));
                this.syncTasks.put(deviceUuid, task);
                return task;
            case DEDICATED_XSRS:
                task = new XsrsSyncTask(this.context, deviceUuid, new XsrsClientProvider(this.context));
                this.syncTasks.put(deviceUuid, task);
                return task;
            default:
                return null;
        }
    }

    /**
     * Without a handler, the callback gets -1 at once and content listeners are not notified.
     * Otherwise each result notifies content listeners first and then the caller's callback, which
     * may be null.
     */
    @Override
    public void fetchRecording(DeviceRecord device, String recordingId, final Callbacks.Callback1<RecordingKey> callback) {
        RecordingScheduler timerHandler = getTimerHandler(device.getUuid());
        if (timerHandler == null) {
            if (callback != null) callback.onResult(new RecordingKey(-1));
            return;
        }
        timerHandler.fetchRecording(device, recordingId, new Callbacks.Callback1<RecordingKey>() {
            @Override
            public void onResult(RecordingKey key) {
                SyncManager.this.notifyContentChanged();
                if (callback != null) callback.onResult(key);
            }
        });
    }

    /**
     * Follows the same wrapping as fetchRecording: a missing handler answers -1 directly, and a
     * handled result first notifies content listeners.
     */
    @Override
    public void scheduleRecording(String deviceUuid, ReservationData data, final Callbacks.Callback1<RecordingKey> callback) {
        RecordingScheduler timerHandler = getTimerHandler(deviceUuid);
        if (timerHandler == null) {
            if (callback != null) callback.onResult(new RecordingKey(-1));
            return;
        }
        timerHandler.scheduleRecording(deviceUuid, data, new Callbacks.Callback1<RecordingKey>() {
            @Override
            public void onResult(RecordingKey key) {
                SyncManager.this.notifyContentChanged();
                if (callback != null) callback.onResult(key);
            }
        });
    }

    /**
     * Unlike the two methods above, this callback is called directly and must not be null. It is
     * forwarded unwrapped, so content listeners are not notified. A missing handler answers -1
     * with status 0.
     */
    @Override
    public void queryStatus(DeviceRecord record, ReservationData data, final Callbacks.Callback2<RecordingKey, Integer> callback) {
        RecordingScheduler timerHandler = getTimerHandler(record.getUuid());
        if (timerHandler == null) {
            callback.onResult(new RecordingKey(-1), 0);
            return;
        }
        timerHandler.queryStatus(record, data, callback);
    }

    /**
     * Follows the same pattern as queryStatus; without a handler, the list argument is null rather
     * than empty.
     */
    @Override
    public void listReservations(String deviceId, ReservationData data, final Callbacks.Callback2<RecordingKey, List<ReservationData>> callback) {
        RecordingScheduler timerHandler = getTimerHandler(deviceId);
        if (timerHandler == null) {
            callback.onResult(new RecordingKey(-1), null);
            return;
        }
        timerHandler.listReservations(deviceId, data, callback);
    }

    /**
     * Creates and caches the device's task as a side effect if none exists yet. A device with no
     * possible task counts as not syncing.
     */
    @Override
    public boolean isSyncing(String deviceUuid) {
        SyncTask syncTask = getSyncTask(deviceUuid);
        if (syncTask == null) {
            return false;
        }
        return syncTask.isSyncing(deviceUuid);
    }

    /**
     * Checks only tasks already in the cache. ScalarSyncTask and XsrsSyncTask both clear their
     * flag before calling back, so a finishing task no longer counts here when startSync's wrapper
     * asks.
     */
    public boolean isAnySyncing() {
        for (String uuid : this.syncTasks.keySet()) {
            if (isSyncing(uuid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSyncFinished(int resultCode, String errorMsg) {
        // No-op in SyncManager
    }

    /**
     * This is the plain form, with no results collected in advance.
     */
    public void syncDevices(List<String> devices, final Callbacks.Callback2<RecordingKey, DeviceRecord> callback) {
        syncDevicesWithResults(devices, null, callback);
    }

    /**
     * errorMap holds results already known for devices outside the list, and each is reported
     * before any sync starts, in the map's iteration order. Every key is passed setEnabled(true)
     * except the last one when devices is empty. For example, with two entries and no devices, the
     * first gets true and the second gets false.
     */
    public void syncDevicesWithResults(List<String> devices, Map<DeviceRecord, RecordingKey> errorMap, final Callbacks.Callback2<RecordingKey, DeviceRecord> callback) {
        if (errorMap != null) {
            int i = 0;
            for (Map.Entry<DeviceRecord, RecordingKey> entry : errorMap.entrySet()) {
                RecordingKey key = entry.getValue();
                key.setEnabled(!(i == errorMap.size() - 1 && devices.isEmpty()));
                if (callback != null) {
                    callback.onResult(key, entry.getKey());
                }
                i++;
            }
            // With nothing left to sync, listeners get onFinish here, because no task will call
            // back. When errorMap is null and devices is empty, nothing is reported at all.
            if (devices.isEmpty()) {
                for (RecordingCallback listener : this.syncStateListeners) {
                    listener.onFinish();
                }
            }
        }
        // The same callback is passed to each device's startSync, so it receives a separate result
        // for every device started.
        for (String uuid : devices) {
            startSync(uuid, callback);
        }
    }

    @Override
    public void startSync(final String deviceUuid, final Callbacks.Callback2<RecordingKey, DeviceRecord> callback) {
        SyncTask syncTask = getSyncTask(deviceUuid);
        // When no task exists for this device, the callback gets -1 with the record if the lookup
        // finds it, or null otherwise. Sync-state listeners are left untouched.
        if (syncTask == null) {
            TvSideViewApplication app = (TvSideViewApplication) this.context;
            RemoteClientManager rcm = app.getRemoteClientManager();
            DeviceRecord record = null;
            try {
                record = rcm.getRecord(deviceUuid);
            } catch (IllegalArgumentException e) {
                RecordingLog.logDebug(TAG, e.getMessage());
            }
            if (callback != null) {
                callback.onResult(new RecordingKey(-1), record);
            }
            return;
        }

        // onStart fires only on the move from idle to syncing, so starting a second device while
        // another runs does not fire it again.
        if (!isAnySyncing()) {
            for (RecordingCallback listener : this.syncStateListeners) {
                listener.onStart();
            }
        }

        syncTask.startSync(deviceUuid, new Callbacks.Callback2<RecordingKey, DeviceRecord>() {
            @Override
            public void onResult(RecordingKey key, DeviceRecord record) {
                // onFinish fires only after the last running task has cleared its flag. Then
                // content listeners and the caller are told, in that order.
                if (!SyncManager.this.isAnySyncing()) {
                    for (RecordingCallback listener : SyncManager.this.syncStateListeners) {
                        listener.onFinish();
                    }
                }
                SyncManager.this.notifyContentChanged();
                if (callback != null) {
                    callback.onResult(key, record);
                }
            }
        });
    }
}
