/*
 * Routes device read requests by uuid to a per-device ClientConnector. A connector is created and
 * cached on first use, but only when the device's record is DEDICATED_SCALAR and supports
 * recording. connect hands the read to that connector and wraps the caller's callback. Around each
 * read, status listeners hear when the first device starts and when the last one finishes, and
 * content listeners hear of every completion. Unknown or unsupported devices get an immediate
 * result with RecordingKey(-1). One instance is shared through getInstance, and it keeps only the
 * application context.
 */
package devicecontrol2;

import app.recording.core.Callbacks.Callback2;
import app.recording.core.ContentChangedListener;
import app.recording.core.RecordingCallback;
import app.recording.core.RecordingKey;
import app.recording.core.RecordingLog;
import app.recording.core.ScalarClientProvider;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The entry point for starting a recorded items read from remote devices.
 */
public class RemoteDeviceManager implements ActionLogSender, ClientConnector {

    private static final String TAG = "b";
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static RemoteDeviceManager instance;

    /**
     * Holds only connectors that were created; unknown or unsupported uuids are never stored, so
     * their record is looked up again on each call.
     */
    private final Map<String, ClientConnector> connections = new ConcurrentHashMap<>();
    /**
     * Copy-on-write sets let listeners be added or removed while a notification loop runs, and
     * adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<RecordingCallback> statusListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<ContentChangedListener> contentListeners = new CopyOnWriteArraySet<>();
    private final Context context;

    private RemoteDeviceManager(Context context) {
        // The application context is kept, and it is later cast to the application class to reach
        // the remote client manager.
        this.context = context.getApplicationContext();
    }

    public static RemoteDeviceManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new RemoteDeviceManager(context);
        return instance;
    }

    /**
     * Connect to the device until all recorded content data is downloaded and saved.
     * You don't ned to call connect when the device is already in connected state.
     * @param uuid the uuid of device to connect
     * @param callback the callback to be called upon reading all recorded items
     */
    @Override
    public void connect(final String uuid, final Callback2<RecordingKey,DeviceRecord> callback) {
        // No connector means the device is unknown or not readable; the callback still fires right
        // away with key -1 and whatever record was found, possibly null.
        ClientConnector connector = getConnection(uuid);
        if (connector == null) {
            RemoteClientManager manager = ((TvSideViewApplication)context).getRemoteClientManager();
            DeviceRecord rec;
            try {
                rec = manager.getRecord(uuid);
            } catch (IllegalArgumentException e) {
                RecordingLog.logDebug(TAG, e.getMessage());
                rec = null;
            }
            if (callback != null) {
                callback.onResult(new RecordingKey(-1), rec);
            }
            return;
        }
        // onStart fires only when no device is connected yet. Example: connecting A with nothing
        // running fires onStart, but connecting B while A is still reading does not.
        if (!hasConnectedClient()) {
            for (RecordingCallback listener : statusListeners) {
                listener.onStart();
            }
        }
        connector.connect(uuid, new Callback2<RecordingKey, DeviceRecord>() {
            @Override
            public void onResult(RecordingKey id, DeviceRecord deviceRecord) {
                // The connector clears its connected flag before calling back, so this check
                // already treats this device as finished. Example: A finishing while B runs fires
                // nothing, and B finishing afterwards fires onFinish.
                if (!hasConnectedClient()) {
                    for (RecordingCallback listener : statusListeners) {
                        listener.onFinish();
                    }
                }
                // Content listeners are told on every completion, failed ones included, before the
                // caller's callback runs.
                notifyContentChanged();
                if (callback != null) {
                    callback.onResult(id, deviceRecord);
                }
            }
        });
    }

    /**
     * Return true when the specified device is in connected state.
     * @param uuid the device uuid
     */
    @Override
    public boolean isConnected(String uuid) {
        // Any uuid without a connector reports false, so unsupported devices never count as
        // connected.
        ClientConnector connector = getConnection(uuid);
        if (connector == null) {
            return false;
        }
        return connector.isConnected(uuid);
    }

    /**
     * Return true if any registered device is in connected state.
     */
    public boolean hasConnectedClient() {
        for (String uuid : connections.keySet()) {
            if (isConnected(uuid)) {
                return true;
            }
        }
        return false;
    }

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

    public void addStatusListener(RecordingCallback listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(RecordingCallback listener) {
        statusListeners.remove(listener);
    }

    private ClientConnector getConnection(String uuid) {
        // Cached connectors are reused, so a device has at most one connector and concurrent reads
        // of it share that connector.
        if (connections.containsKey(uuid)) {
            return connections.get(uuid);
        }
        RemoteClientManager manager = ((TvSideViewApplication)context).getRemoteClientManager();
        DeviceRecord record;
        try {
            record = manager.getRecord(uuid);
        } catch (IllegalArgumentException e) {
            // An unknown uuid yields null here, which connect then reports as key -1.
            return null;
        }
        switch (record.getClientType()) {
            case DEDICATED_SCALAR: {
                // Devices of this type that do not support recording are rejected without being
                // cached.
                if (!record.isRecordingSupported()) {
                    return null;
                }
                ScalarConnection conn =
                        new ScalarConnection(context, uuid, new ScalarClientProvider(context));
                connections.put(uuid, conn);
                return conn;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * A convenience method to connect remote devices.
     * The method is equivalent to call {@link #connect(String, Callback2)} for each
     * uuid in the list.
     */
    public void connectAll(List<String> uuids, Callback2<RecordingKey,DeviceRecord> callback) {
        // connect runs once for each uuid, so the callback fires once per device, possibly with
        // key -1 for some of them.
        for (String u : uuids) {
            connect(u, callback);
        }
    }
}
