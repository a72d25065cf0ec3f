/*
 * Removes a recording reservation from a device and reports a boolean outcome to a RemoveCallback.
 * The constructor builds a USB recording storage monitor from the device's ScalarClient when one
 * can be obtained. removeReservation either removes at once or first waits for that monitor's
 * mount result. The removal goes through SyncManager.fetchRecording, whose channel id is read as a
 * status code.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import androidx.fragment.app.FragmentActivity;

import app.recording.RecordingItem;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.storage.MountMonitor;
import app.storage.MountResultListener;
import app.storage.UsbRecordingStorageMonitor;
import app.sync.SyncManager;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.storage.StorageMountResult;
import com.draratro.tvsideview.common.scalar.ScalarClient;

public class ReservationCanceler {

    public static final String TAG = "m";

    public final FragmentActivity activity;
    public final DeviceRecord device;
    public final RecordingItem reservationRequest;
    public final RemoveCallback callback;
    /**
     * USB storage monitor for the device, or null when no ScalarClient could be obtained;
     * removeReservation and cancelRequest both check for null.
     */
    public final MountMonitor pendingRequest;

    public ReservationCanceler(FragmentActivity activity, DeviceRecord device, RecordingItem item, RemoveCallback callback) {
        this.activity = activity;
        this.device = device;
        this.callback = callback;
        reservationRequest = item;
        // Runs last because createPendingRequest reads activity and device, which must already be
        // assigned.
        pendingRequest = createPendingRequest();
    }

    /**
     * Does nothing when no monitor was created.
     */
    public void cancelRequest() {
        if (pendingRequest == null) {
            return;
        }
        pendingRequest.cancel();
    }

    /**
     * The returned key's channel id acts as a status: 0 reports true, and any other value reports
     * false. For 16, the device is also dropped from the app's connection helper before reporting.
     */
    public final void executeRemoval() {
        SyncManager manager = SyncManager.getInstance(activity);
        manager.fetchRecording(device, reservationRequest.getId(), new Callbacks.Callback1<RecordingKey>() {
            @Override
            public void onResult(RecordingKey mediaId) {
                if (mediaId.getChannelId() == 0) {
                    notifyCallback(true);
                } else {
                    if (mediaId.getChannelId() == 16) {
                        // The application context is cast to TvSideView to reach its connection
                        // helper.
                        TvSideView app = (TvSideView)activity.getApplicationContext();
                        app.getConnectionHelper().removeDevice(device.getUuid());
                    }
                    notifyCallback(false);
                }
            }
        });
    }

    public void removeReservation() {
        // Reminders, and devices with no monitor, skip the storage wait and remove at once.
        if (pendingRequest == null || "reminder".equals(reservationRequest.getType())) {
            executeRemoval();
        } else {
            pendingRequest.addListener(new MountResultListener() {
                @Override
                public void onResult(StorageMountResult result, int attempts) {
                    switch (result) {
                        case CANCELED:
                            break;
                        default:
                            executeRemoval();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Walks activity, application, RemoteClientManager and ScalarClient, stopping at the first
     * null. It returns null unless a client is found, and also when getScalarClient throws
     * IllegalArgumentException.
     */
    public final MountMonitor createPendingRequest() {
        TvSideViewApplication app = null;
        if (activity != null) {
            app = (TvSideView) activity.getApplication();
        }

        RemoteClientManager manager = null;
        if (app != null) {
            manager = app.getRemoteClientManager();
        }

        try {
            ScalarClient client = null;
            if (manager != null && device != null) {
                client = manager.getScalarClient(device.getUuid());
            }

            if (client != null) {
                return new UsbRecordingStorageMonitor(client);
            }

        } catch (IllegalArgumentException e) {
            if ("Unregistered Device UUID: " + device != null) {
                device.getUuid();
            }
        }
        return null;
    }

    /**
     * With no callback, the outcome is silently dropped.
     */
    public final void notifyCallback(boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public interface RemoveCallback {
        void onResult(boolean result);
    }
}
