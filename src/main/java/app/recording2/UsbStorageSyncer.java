/*
 * Syncs one scalar device's USB recording storage into the local RecordingDao and refreshes its
 * capacity in the device record. Each startSync callback joins a shared set, and only a call made
 * while idle starts work. That work waits for the storage mount result, then loads the content
 * list for the storage URI. It writes the list to the local store on a background thread and, if
 * the device can record, asks for storage details. Every ending path goes through notifyCallbacks,
 * which clears the syncing flag and delivers one status to all waiting callbacks on the main
 * thread.
 */
package app.recording2;

import app.recording.RecordingDao;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording.core.RecordingLog;
import app.recording.core.ScalarClientProvider;
import app.device2.StorageInfo;
import app.device2.UriInfo;
import app.listeners2.ResultsListener;
import app.storage.MountMonitor;
import app.storage.MountResultListener;
import app.storage.UsbRecordingStorageMonitor;
import app.devicerecord.RecordingDeviceUtil;

import android.content.Context;
import android.os.Handler;

import com.draratro.sel.espresso.util.CommonRecordingUtil;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.storage.StorageMountResult;
import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.common.scalar.ContentClient;
import com.draratro.tvsideview.common.scalar.ScalarClient;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UsbStorageSyncer implements StorageSyncer {

    private static final String TAG = "e";
    private static final String STORAGE_URI = "usb:recStorage";
    private static final String MOUNTED = "mounted";
    private final RecordingDao helper;
    private final ScalarClientProvider clientProvider;
    private final Context context;
    private final Handler mainHandler;
    private final String uuid;
    /**
     * Callbacks waiting for the running sync; a set, so a callback registered twice is notified
     * once.
     */
    private final Set<Callbacks.Callback2<RecordingKey, DeviceRecord>> pendingCallbacks = new HashSet<>();
    /**
     * True from the first idle startSync until notifyCallbacks; read and written under this
     * object's lock.
     */
    private boolean syncing;

    public UsbStorageSyncer(Context context, String uuid, ScalarClientProvider clientProvider) {
        this.context = context;
        helper = new RecordingDao(context);
        this.uuid = uuid;
        this.clientProvider = clientProvider;
        // Main-looper handler, so callbacks run on the main thread whichever thread ends the sync.
        mainHandler = new Handler(context.getMainLooper());
    }

    @Override
    public synchronized void startSync(String uuidParam, Callbacks.Callback2<RecordingKey, DeviceRecord> callbackParam) {
        // Registered before the busy check, so a caller arriving during a sync is answered by that
        // sync's result.
        pendingCallbacks.add(callbackParam);

        if (isPending(uuidParam)) {
            return;
        }
        syncing = true;

        MountMonitor monitor = null;
        // Without a client there is no mount monitor and the content sync is tried directly, which
        // then reports -1 if the client is still absent.
        if (clientProvider != null && clientProvider.getScalarClient(uuid) != null) {
            monitor = new UsbRecordingStorageMonitor(clientProvider.getScalarClient(uuid));
        }
        if (monitor == null) {
            syncContents();
            return;
        }
        monitor.addListener(new MountResultListener() {

            @Override
            public void onResult(StorageMountResult result, int reqId) {
                // Mounted, unsupported and timed-out results all proceed to the content sync; any
                // other result ends the sync with -1.
                switch (result) {
                    case MOUNTED:
                    case UNSUPPORTED:
                    case TIMEOUT:
                        syncContents();
                        break;
                    default:
                        notifyCallbacks(-1);
                        break;
                }
            }
        });
    }

    @Override
    public synchronized boolean isPending(String uuidParam) {
        // Answers from syncing alone; the argument is not compared with this instance's uuid.
        return syncing;
    }

    private void syncContents() {
        RecordingLog.logDebug(TAG, "Start to sync. uuid=" + uuid);
        ContentClient.ContentListCallback listener = new ContentClient.ContentListCallback() {

            // Partial pages are ignored; only the complete list is used.
            @Override
            public void onContentPage(List<ChannelInfo> pageableList) {
            }

            @Override
            public void onAllContentLoaded(List<ChannelInfo> list) {
                onContentListed(list, 0);
            }

            @Override
            public void onError(int status) {
                // An error passes a null list with the device status, which onContentListed
                // forwards without touching the store.
                onContentListed(null, status);
            }
        };
        ContentClient.ContentRequest request = new ContentClient.ContentRequest();
        request.contentId = STORAGE_URI;
        ScalarClient scalarClient = clientProvider.getScalarClient(uuid);
        if (scalarClient != null) {
            scalarClient.getAvContentService().loadContentList(request, listener);
        } else {
            notifyCallbacks(-1);
        }
    }

    private void onContentListed(final List<ChannelInfo> contentList, final int result) {
        RecordingLog.logDebug(TAG, "getContentList is finished. result=" + result);
        DeviceRecord deviceRecord = ((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager().getRecord(uuid);
        // For devices outside the CommonRecordingUtil check the store is left untouched and the
        // sync reports 0.
        if (!CommonRecordingUtil.isJapanOrNonBraviaDevice(deviceRecord)) {
            notifyCallbacks(0);
            return;
        }
        // Store writes run on a new thread; notifyCallbacks posts the outcome back to the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    if (contentList != null) {
                        // On success a listed result replaces the device's stored contents, and a
                        // null list removes them all.
                        helper.replaceScalarContents(uuid, contentList);
                    } else {
                        helper.deleteAllForDevice(uuid);
                    }
                    // Storage details are requested only after a successful listing on a device
                    // available for recording; that path reports through mountStorage instead of
                    // here.
                    if (RecordingDeviceUtil.isAvailableForRecording(fetchRecord(), context)) {
                        mountStorage();
                        return;
                    }
                }
                notifyCallbacks(result);
            }
        }).start();
    }

    private void mountStorage() {
        ScalarClient scalarClient = clientProvider.getScalarClient(uuid);
        if (scalarClient == null) {
            notifyCallbacks(-1);
            return;
        }
        UriInfo uriInfo = new UriInfo();
        uriInfo.uri = STORAGE_URI;
        scalarClient.getSystemService().sendSettings(uriInfo, new ResultsListener() {
            @Override
            public void onResults(StorageInfo[] results) {
                DeviceRecord deviceRecord = fetchRecord();
                // Only the first StorageInfo is read; the capacities are in MB, and the disk
                // counts as mounted only when its state string equals MOUNTED exactly.
                deviceRecord.setRecMainHddRemainSize(results[0].freeCapacityMB);
                deviceRecord.setRecMainHddTotalSize(results[0].wholeCapacityMB);
                deviceRecord.setRecIsUsbHddMounted(MOUNTED.equals((results[0].mounted)));
                DeviceDbAccessor.getInstance().updateAsync(deviceRecord);
                notifyCallbacks(0);
            }

            @Override
            public void handleStatus(int res, String msg) {
                notifyCallbacks(-1);
            }
        });
    }

    /**
     * Returns null instead of throwing when the uuid is unknown, so callbacks may receive a null
     * record.
     */
    private DeviceRecord fetchRecord() {
        RemoteClientManager remoteClientManager = ((TvSideViewApplication) context.getApplicationContext())
                .getRemoteClientManager();

        DeviceRecord deviceRecord = null;

        try {
            deviceRecord = remoteClientManager.getRecord(uuid);
        } catch (IllegalArgumentException e) {
            RecordingLog.logDebug(TAG, e.getMessage());
        }
        return deviceRecord;
    }

    private synchronized void notifyCallbacks(final int status) {
        // syncing is cleared at once under the lock, so a new startSync can begin before the
        // posted delivery runs.
        syncing = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DeviceRecord record = fetchRecord();
                // Copied and cleared under the lock before the loop, so each waiting callback is
                // called exactly once per notification.
                final Set<Callbacks.Callback2<RecordingKey, DeviceRecord>> callbacks;
                synchronized (UsbStorageSyncer.this) {
                    callbacks = new HashSet<>(pendingCallbacks);
                    pendingCallbacks.clear();
                }
                for (Callbacks.Callback2<RecordingKey, DeviceRecord> callback : callbacks) {
                    callback.onResult(new RecordingKey(status), record);
                }
            }
        });
    }
}
