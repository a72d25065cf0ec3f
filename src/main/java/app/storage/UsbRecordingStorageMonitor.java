/*
 * Makes sure the USB recording storage on the device reached through a ScalarClient is mounted.
 * The first listener of a round starts a query; if the storage is unmounted, a mount request
 * follows, then a Timer polls every 5 s after a 5 s delay until the storage is mounted, a query
 * fails or about 60 s pass. Listeners added while a round runs just wait in the list.
 * dispatchResult ends the round for all of them at once, stops the timer and clears the list, and
 * cancel ends it with CANCELED.
 */
package app.storage;

import listener.ClientListener;
import app.device.UriInfo;
import app.device2.StorageInfo;
import app.listeners2.ResultsListener;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.storage.StorageMountResult;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.scalar.SystemService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UsbRecordingStorageMonitor implements MountMonitor {

    public static final String STORAGE_ID = "usb:recStorage";
    public static final String MOUNTED_STATE = "mounted";
    public static final long INITIAL_DELAY_MS = 5_000L;
    public static final long PERIOD_MS = 5_000L;
    /**
     * elapsedMs starts at 5,000 and an unmounted poll below 60,000 adds 5,000, so the eleventh
     * poll reaches 60,000 and the twelfth, about 60 s in, reports TIMEOUT.
     */
    public static final long TIMEOUT_MS = 60_000L;
    public static final String TAG = "a";
    @NonNull
    public final List<MountResultListener> listeners = new ArrayList<>();

    @Nullable
    public final String deviceId;

    @NonNull
    public final ScalarClient client;

    /**
     * Set only while polling after a successful mount request.
     */
    @Nullable
    public Timer pollTimer;
    public long elapsedMs = 0;

    public UsbRecordingStorageMonitor(@NonNull final ScalarClient client) {
        final DeviceRecord deviceRecord = client.getDeviceRecord();
        deviceId = (deviceRecord != null) ? deviceRecord.getUuid() : null;
        if (deviceRecord != null && deviceRecord.getDeviceType() != null) {
            deviceRecord.getDeviceType().name();
        }
        if (deviceRecord != null) {
            deviceRecord.getGeneration();
        }
        this.client = client;
    }

    @Override
    public void addListener(final MountResultListener listener) {
        final SystemService systemService = client.getSystemService();
        if (systemService == null || !systemService.canMountStorage() || !systemService.hasStorageList()) {
            listener.onResult(StorageMountResult.UNSUPPORTED, 0);
            return;
        }
        synchronized (listeners) {
            listeners.add(listener);
            // a query is already running for earlier listeners
            if (listeners.size() > 1) return;
        }
        // UNMOUNTED leads to a mount request, MOUNTED ends the round, and any other result, such
        // as ERROR, is passed on with its code.
        queryMount(new MountResultListener() {
            @Override
            public void onResult(final StorageMountResult result, final int code) {
                switch (result) {
                    case UNMOUNTED:
                        requestMount(new ClientListener() {
                            @Override
                            public void onSuccess() {
                                synchronized (listeners) {
                                    // An empty list means the round was canceled or ended
                                    // meanwhile, so no polling starts.
                                    if (listeners.isEmpty()) return;
                                }
                                // A timer already running is kept, so a repeated success does not
                                // start a second poll.
                                if (pollTimer == null) {
                                    pollTimer = new Timer();
                                    pollTimer.schedule(createPollTask(), INITIAL_DELAY_MS, PERIOD_MS);
                                    elapsedMs = INITIAL_DELAY_MS;
                                }
                            }

                            @Override
                            public void handleStatus(final int code, final String msg) {
                                dispatchResult(StorageMountResult.ERROR, code);
                            }
                        });
                        break;
                    case MOUNTED:
                        reportResult(StorageMountResult.MOUNTED);
                        break;
                    default:
                        dispatchResult(result, code);
                        break;
                }
            }
        });
    }

    @Override
    public void cancel() {
        // With no waiting listeners this only stops the timer.
        reportResult(StorageMountResult.CANCELED);
    }

    public final void reportResult(final StorageMountResult result) {
        dispatchResult(result, 0);
    }

    /**
     * Listeners run on the calling thread, which is the timer thread for poll results; clearing
     * the list lets the next addListener start a new round.
     */
    public final void dispatchResult(final StorageMountResult result, final int code) {
        result.name();
        final Timer timer = pollTimer;
        if (timer != null) {
            timer.cancel();
            pollTimer = null;
            elapsedMs = 0;
        }
        synchronized (listeners) {
            for (final MountResultListener listener : listeners) {
                listener.onResult(result, code);
            }
            listeners.clear();
        }
    }

    /**
     * Each run queries on the timer thread; an UNMOUNTED result below the timeout only adds a
     * period and leaves the timer to poll again.
     */
    public final TimerTask createPollTask() {
        return new TimerTask() {
            @Override
            public void run() {
                queryMount(new MountResultListener() {
                    @Override
                    public void onResult(final StorageMountResult result, final int code) {
                        switch (result) {
                            case UNMOUNTED:
                                if (elapsedMs < TIMEOUT_MS) {
                                    elapsedMs += PERIOD_MS;
                                } else {
                                    reportResult(StorageMountResult.TIMEOUT);
                                }
                                break;
                            case MOUNTED:
                                reportResult(StorageMountResult.MOUNTED);
                                break;
                            default:
                                dispatchResult(result, code);
                                break;
                        }
                    }
                });
            }
        };
    }

    /**
     * Asks the device to mount the storage named by STORAGE_ID; the listener reports success or a
     * status code.
     */
    public final void requestMount(@NonNull final ClientListener listener) {
        final UriInfo uriInfo = new UriInfo();
        uriInfo.uri = STORAGE_ID;
        client.getSystemService().applyStorage(uriInfo, listener);
    }

    /**
     * Any entry whose mounted field equals MOUNTED_STATE yields MOUNTED; an empty array or no
     * match yields UNMOUNTED, and a status callback yields ERROR with its code.
     */
    public final void queryMount(@NonNull final MountResultListener listener) {
        final app.device2.UriInfo uriInfo = new app.device2.UriInfo();
        uriInfo.uri = STORAGE_ID;
        client.getSystemService().sendSettings(uriInfo, new ResultsListener() {
            @Override
            public void handleStatus(final int code, final String msg) {
                listener.onResult(StorageMountResult.ERROR, code);
            }

            @Override
            public void onResults(final StorageInfo[] storageArray) {
                for (final StorageInfo storageInfo : storageArray) {
                    if (MOUNTED_STATE.equals(storageInfo.mounted)) {
                        listener.onResult(StorageMountResult.MOUNTED, 0);
                        return;
                    }
                }
                listener.onResult(StorageMountResult.UNMOUNTED, 0);
            }
        });
    }
}
