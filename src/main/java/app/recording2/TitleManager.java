/*
 * Routes title operations and storage syncs to a per-device implementation and tracks which
 * devices are still syncing. For each uuid it resolves a TitleService and a StorageSyncer from the
 * device record's client type, with a fixed UUID constant mapped to local implementations, and
 * caches them. Sync calls fill pendingUuids and run devices one after another through syncDevice,
 * dropping each uuid when its final result arrives. RecordingCallback listeners get onStart when a
 * batch begins with nothing pending and onFinish once nothing is left. Delete, protection,
 * new-flag and sync results also notify ContentChangedListeners.
 */
package app.recording2;

import app.recording.core.Callbacks;
import app.recording.core.ContentChangedListener;
import app.recording.core.RecordingCallback;
import app.recording.core.RecordingKey;
import app.recording.core.RecordingLog;
import app.recording.core.ScalarClientProvider;
import app.recording.core.XsrsClientProvider;
import app.recording.query.CallbackContracts;
import app.recording5.RecordingItem;
import app.recording5.RecordingSettings;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.RecResponseException;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import rx.Observable;

public class TitleManager implements TitleService, StorageSyncer {

    private static final String TAG = "b";

    /**
     * Single process-wide instance, created lazily by getInstance without locking.
     */
    private static TitleManager instance;

    private final Context context;
    /**
     * Uuids whose sync has not yet produced a final result; replaced by a new list at the start of
     * each batch rather than cleared, and read by hasPending and isPending.
     */
    private List<String> pendingUuids = new ArrayList<>();

    /**
     * Resolved implementations per uuid; a uuid that resolves to null is not stored, so it is
     * looked up again on the next call.
     */
    private final Map<String, TitleService> titleServices = new HashMap<>();
    private final Map<String, StorageSyncer> storageSyncers = new HashMap<>();

    /**
     * Copy-on-write so listeners can add or remove themselves while a notification loop is
     * running; a listener added twice is held once.
     */
    private final CopyOnWriteArraySet<RecordingCallback> listeners = new CopyOnWriteArraySet<>();

    private final CopyOnWriteArraySet<ContentChangedListener> contentListeners = new CopyOnWriteArraySet<>();

    private TitleManager(Context context) {
        // Only the application context is kept; the TvSideViewApplication casts below depend on it
        // being that object.
        this.context = context.getApplicationContext();
    }

    /**
     * The context of the first call fixes the instance; contexts passed on later calls are
     * ignored.
     */
    public static TitleManager getInstance(Context context) {
        if (instance == null) {
            instance = new TitleManager(context);
        }
        return instance;
    }

    @Override
    public void startSync(final String uuid, final Callbacks.Callback2<RecordingKey, DeviceRecord> callback) {
        // onStart fires only when no earlier batch is still pending, so overlapping syncs announce
        // a single start.
        if (!hasPending()) {
            for (RecordingCallback listener : listeners) {
                listener.onStart();
            }
        }

        // syncDevice removes the uuid from pendingUuids before calling this wrapper, so once the
        // only pending device gives its final result hasPending is false and each listener also
        // receives onFinish.
        Callbacks.Callback2<RecordingKey, DeviceRecord> next = new Callbacks.Callback2<RecordingKey, DeviceRecord>() {
            @Override
            public void onResult(RecordingKey key, DeviceRecord record) {
                for (RecordingCallback listener : listeners) {
                    listener.onRecordingChanged(key, record);
                    if (!hasPending()) {
                        listener.onFinish();
                    }
                }
                if (callback != null) {
                    callback.onResult(key, record);
                }
            }
        };
        // A new single-entry list replaces any earlier pending set; a null uuid leaves it empty,
        // so hasPending is false from the start.
        pendingUuids = new ArrayList<>();
        if (uuid != null) {
            pendingUuids.add(uuid);
        }
        syncDevice(uuid, next);
    }

    @Override
    public boolean isPending(String uuid) {
        // Checks only the current batch list; a uuid from a replaced batch reads as not pending.
        return pendingUuids.contains(uuid);
    }

    @Override
    public void setTitleFlag(String uuid, String titleId, int favorite, Callbacks.Callback1<RecordingKey> callback) {
        TitleService service = getTitleService(uuid);
        if (service == null) {
            // When no service can be resolved the callback is answered synchronously with -1.
            callback.onResult(new RecordingKey(-1));
        } else {
            service.setTitleFlag(uuid, titleId, favorite, callback);
        }
    }

    @Override
    public void changeNewFlag(String uuid, String titleId, int favorite, final Callbacks.Callback1<RecordingKey> callback) {
        TitleService service = getTitleService(uuid);
        if (service == null) {
            if (callback != null) {
                callback.onResult(new RecordingKey(-1));
            }
        } else {
            // The wrapper notifies content listeners before the caller on every result, success or
            // failure, which setTitleFlag and setTitleNewFlag do not do.
            service.changeNewFlag(uuid, titleId, favorite,
                    new Callbacks.Callback1<RecordingKey>() {
                        @Override
                        public void onResult(RecordingKey returnValue) {
                            notifyContentChanged();

                            if (callback != null) {
                                callback.onResult(returnValue);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void setTitleNewFlag(String uuid, String titleId, Callbacks.Callback1<RecordingKey> callback) {
        TitleService service = getTitleService(uuid);
        if (service == null) {
            callback.onResult(new RecordingKey(-1));
        } else {
            service.setTitleNewFlag(uuid, titleId, callback);
        }
    }

    @Override
    public void setTitleProtection(String uuid, String titleId, final Callbacks.Callback1<RecordingKey> callback) {
        TitleService service = getTitleService(uuid);
        if (service == null) {
            if (callback != null) {
                callback.onResult(new RecordingKey(-1));
            }
        } else {
            service.setTitleProtection(uuid, titleId,
                    new Callbacks.Callback1<RecordingKey>() {
                        @Override
                        public void onResult(RecordingKey returnValue) {
                            notifyContentChanged();

                            if (callback != null) {
                                callback.onResult(returnValue);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public Observable<RecordingItem> getTitleInfo(String titleId, String uuid) {
        TitleService service = getTitleService(uuid);
        if (service == null) {
            return Observable.error(new RecResponseException(-1));
        } else {
            return service.getTitleInfo(titleId, uuid);
        }
    }

    @Override
    public void deleteTitle(String uuid, String titleId, final Callbacks.Callback1<RecordingKey> callback) {
        TitleService service = getTitleService(uuid);
        if (service == null) {
            callback.onResult(new RecordingKey(-1));
        } else {
            // The callback is called without a null check on both paths, so it must be non-null
            // here.
            service.deleteTitle(uuid, titleId, new Callbacks.Callback1<RecordingKey>() {
                @Override
                public void onResult(RecordingKey returnValue) {
                    notifyContentChanged();
                    callback.onResult(returnValue);
                }
            });
        }
    }

    public void fetchTitleInfo(final String deviceUuid, final String titleId, final CallbackContracts.ItemCallback listener) {
        DeviceRecord deviceRecord = ((TvSideViewApplication) context).getRemoteClientManager().getRecord(deviceUuid);
        // The connection type picks the route: LOCAL_XSRS and TELEPATHY query program detail over
        // XSRS, LOCAL_OTHER and NOT_SUPPORTED answer ERR_UNKNOWN at once.
        ConnectUtil.ConnectType connectType = ConnectUtil.getConnectType(context, deviceRecord, ConnectUtil.FunctionType.FUNCTION_GET_REC_TITLE_INFO);
        switch (connectType) {
            case LOCAL_XSRS:
            case TELEPATHY:
                ((TvSideViewApplication) context).getRemoteClientManager().getXsrsClient(deviceUuid)
                        .getProgramDetail(titleId, new XsrsCallbacks.RecordListener() {

                    @Override
                    public void onRecord(RecordingSettings settings) {
                        // Settings go to onResult, while SOAP statuses, errors included, go to
                        // onItem wrapped in a RecordingKey.
                        listener.onResult(settings);
                    }

                    @Override
                    public void onStatus(SoapStatus status) {
                        listener.onItem(new RecordingKey(status.getValue()));
                    }
                });
                break;
            case LOCAL_OTHER:
            case NOT_SUPPORTED:
                listener.onItem(new RecordingKey(SoapStatus.ERR_UNKNOWN.getValue()));
                break;
        }
    }

    public boolean hasPending() {
        return !pendingUuids.isEmpty();
    }

    /**
     * Runs after delete, protection, new-flag and every sync result, whatever the status.
     */
    private void notifyContentChanged() {
        for (ContentChangedListener listener : contentListeners) {
            listener.onContentChanged();
        }
    }

    public void addContentListener(ContentChangedListener listener) {
        contentListeners.add(listener);
    }

    public void removeContentListener(ContentChangedListener listener) {
        contentListeners.remove(listener);
    }

    public void addListener(RecordingCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(RecordingCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Resolution order: cache, then the fixed UUID constant mapped to LocalRecordingProxy, then
     * the device record's client type, where DEDICATED_SCALAR gives ScalarTitleService and
     * DEDICATED_XSRS gives TitleXsrsController, each with its own client provider.
     */
    private TitleService getTitleService(String uuid) {
        if (titleServices.containsKey(uuid)) {
            return titleServices.get(uuid);
        }

        TitleService resolved;

        if (uuid.equals("00000000-0000-0000-0000-000000000000")) {
            resolved = new LocalRecordingProxy(context);
        } else {
            RemoteClientManager remoteClientManager = ((TvSideViewApplication) context).getRemoteClientManager();
            DeviceRecord deviceRecord;
            try {
                // An unknown uuid makes getRecord throw IllegalArgumentException, turned here into
                // a null service so the caller reports -1.
                deviceRecord = remoteClientManager.getRecord(uuid);
            } catch (IllegalArgumentException e) {
                return null;
            }

            ClientType clientType = deviceRecord.getClientType();

            switch (clientType) {
                case DEDICATED_SCALAR:
                    resolved = new ScalarTitleService(
                            context,
                            new ScalarClientProvider(context)
                    );
                    break;
                case DEDICATED_XSRS:
                    resolved = new TitleXsrsController(
                            context,
                            new XsrsClientProvider(context)
                    );
                    break;
                default:
                    // Other client types get no service and are not cached.
                    return null;
            }
        }

        titleServices.put(uuid, resolved);
        return resolved;
    }

    /**
     * Mirrors getTitleService, except that a null uuid returns null first and a scalar device
     * whose record says recording is unsupported gets no syncer.
     */
    private StorageSyncer getSyncer(String uuid) {
        if (storageSyncers.containsKey(uuid)) {
            return storageSyncers.get(uuid);
        }

        StorageSyncer resolved;
        if (uuid == null) {
            return null;
        }
        if (uuid.equals("00000000-0000-0000-0000-000000000000")) {
            resolved = new RecordListChangeNotifier(context);
        } else {
            RemoteClientManager remoteClientManager = ((TvSideViewApplication) context).getRemoteClientManager();
            DeviceRecord deviceRecord;
            try {
                deviceRecord = remoteClientManager.getRecord(uuid);
            } catch (IllegalArgumentException e) {
                return null;
            }

            ClientType clientType = deviceRecord.getClientType();

            switch (clientType) {
                case DEDICATED_SCALAR:
                    if (!deviceRecord.isRecordingSupported()) {
                        return null;
                    }
                    resolved = new UsbStorageSyncer(context, uuid, new ScalarClientProvider(context));
                    break;
                case DEDICATED_XSRS:
                    resolved = new DeviceSyncController(
                            context,
                            uuid,
                            new XsrsClientProvider(context)
                    );
                    break;
                default:
                    return null;
            }
        }

        storageSyncers.put(uuid, resolved);

        return resolved;
    }

    /**
     * Only LOCAL_XSRS sends the command; TELEPATHY is refused here, unlike in fetchTitleInfo, and
     * every refusal reports ERR_UNKNOWN through onItem without calling onCompleted.
     */
    public void fetchPelneRa(final String deviceUuid, final String contentId, final CallbackContracts.CompletionCallback listener) {
        DeviceRecord deviceRecord = ((TvSideViewApplication) context).getRemoteClientManager().getRecord(deviceUuid);
        ConnectUtil.ConnectType connectType = ConnectUtil.getConnectType(context, deviceRecord, ConnectUtil.FunctionType.FUNCTION_PELNERA);
        switch (connectType) {
            case LOCAL_XSRS:
                ((TvSideViewApplication) context).getRemoteClientManager().getXsrsClient(deviceUuid)
                        .sendCommandByHit(contentId, new XsrsCallbacks.FinishedListener() {
                    @Override
                    public void onStatus(SoapStatus status) {
                        listener.onItem(new RecordingKey(status.getValue()));
                    }

                    @Override
                    public void onCompleted() {
                        listener.onCompleted();
                    }
                });
                break;
            case TELEPATHY:
            case LOCAL_OTHER:
            case NOT_SUPPORTED:
                listener.onItem(new RecordingKey(SoapStatus.ERR_UNKNOWN.getValue()));
                break;
        }
    }

    /**
     * Syncs one device. Without a syncer it answers at once with -1 and the device record, or null
     * if the record cannot be found, after dropping the uuid from pendingUuids so the batch can
     * still finish.
     */
    private void syncDevice(final String uuid, final Callbacks.Callback2<RecordingKey, DeviceRecord> callback) {
        StorageSyncer syncer = getSyncer(uuid);
        if (syncer == null) {
            RemoteClientManager remoteClientManager = ((TvSideViewApplication) context).getRemoteClientManager();
            DeviceRecord record = null;
            try {
                record = remoteClientManager.getRecord(uuid);
            } catch (IllegalArgumentException e) {
                RecordingLog.logDebug(TAG, e.getMessage());
            }
            if (uuid != null) {
                pendingUuids.remove(uuid);
            }
            if (callback != null) {
                callback.onResult(new RecordingKey(-1), record);
            }
        } else {
            syncer.startSync(uuid, new Callbacks.Callback2<RecordingKey, DeviceRecord>() {
                @Override
                public void onResult(RecordingKey key, DeviceRecord record) {
                    // Content listeners hear about every result, including ones that are not
                    // final.
                    notifyContentChanged();

                    // A key whose getChannelId() is 1 is not treated as final: the uuid stays
                    // pending, and in syncQueue the next device is not started.
                    if (key.getChannelId() != 1 && uuid != null) {
                        pendingUuids.remove(uuid);
                    }
                    if (callback != null) {
                        callback.onResult(key, record);
                    }
                }
            });
        }
    }

    /**
     * Syncs a list one device at a time by removing its head and recursing from that device's
     * final result, so the caller's list is consumed in place; e.g. [A, B] syncs A, then B, then
     * reaches the empty case. A null or empty list only emits onFinish, and only when nothing is
     * pending.
     */
    private void syncQueue(final List<String> uuids, final Callbacks.Callback2<RecordingKey, DeviceRecord> callback) {
        if (uuids == null || uuids.size() == 0) {
            for (RecordingCallback listener : listeners) {
                if (!hasPending()) {
                    listener.onFinish();
                }
            }
            return;
        }
        Callbacks.Callback2<RecordingKey, DeviceRecord> next = new Callbacks.Callback2<RecordingKey, DeviceRecord>() {
            @Override
            public void onResult(RecordingKey key, DeviceRecord record) {
                for (RecordingCallback listener : listeners) {
                    listener.onRecordingChanged(key, record);
                }
                if (callback != null) {
                    callback.onResult(key, record);
                }
                // continue with the remaining devices once this one is done
                if (key.getChannelId() != 1) {
                    syncQueue(uuids, callback);
                }
            }
        };
        syncDevice(uuids.remove(0), next);
    }

    /**
     * Same as syncWithMap with no pre-known statuses to replay.
     */
    public void sync(final List<String> uuids, final Callbacks.Callback2<RecordingKey, DeviceRecord> callback) {
        syncWithMap(uuids, null, callback);
    }

    /**
     * Starts a batch: onStart if nothing was pending, pendingUuids becomes a copy of uuids (a null
     * list keeps the old set), known statuses are replayed to the callback, and then syncQueue
     * runs.
     */
    public void syncWithMap(final List<String> uuids, final Map<DeviceRecord, RecordingKey> statuses, final Callbacks.Callback2<RecordingKey, DeviceRecord> callback) {
        if (!hasPending()) {
            for (RecordingCallback listener : listeners) {
                listener.onStart();
            }
        }

        if (uuids != null) {
            pendingUuids = new ArrayList<>(uuids);
        }

        // The replay needs both the map and a callback; without either it is skipped.
        if (statuses != null && callback != null) {
            int i = 0;
            for (Map.Entry<DeviceRecord, RecordingKey> entry : statuses.entrySet()) {
                final RecordingKey status = entry.getValue();
                // Each replayed status is enabled except the last one when no uuids remain to
                // sync; e.g. three entries with an empty uuid list give true, true, false, while
                // any uuids to sync keep all three true.
                status.setEnabled((i != statuses.size() - 1 || (uuids != null && !uuids.isEmpty())));
                callback.onResult(status, entry.getKey());
                ++i;
            }
        }
        syncQueue(uuids, callback);
    }
}
