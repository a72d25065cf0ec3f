/*
 * Runs a silent update sequence over the devices registered for recording titles, then has
 * TitleManager sync titles from the devices that answered. A process-wide instance keeps the
 * shared state: updating, the current DelegatingCallback, the main-thread handler and
 * lastUpdateMs. A non-forced start is skipped while a run is active or within fifteen minutes of
 * the last results; during a run, a new caller only redirects results to its own handler. The
 * update ends through finishUpdate on cancel, on empty results, when TitleManager already has
 * pending work, or when FinishListener sees the sync finish; each path notifies the
 * UpdateListener.
 */
package app.recording3;

import android.app.Activity;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import app.recording.core.RecordingCallback;
import app.recording.core.RecordingKey;
import app.recording.errors.ReservationErrorHandler;
import app.recording2.TitleManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.util.DeviceRecordUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RecordingUpdateManager {
    /**
     * 900,000 ms, the minimum gap between non-forced runs, counted from markUpdated.
     */
    public static final long UPDATE_INTERVAL_MS = 15 * 60 * 1000L;
    public static final String TAG = "a";

    /**
     * Created lazily by getInstance; every later call shares this object and its state.
     */
    public static RecordingUpdateManager instance;
    public boolean updating = false;
    public UpdateListener listener;
    public DelegatingCallback callback;
    public Handler handler;
    /**
     * Zero until the first results arrive, so the first non-forced start passes the interval
     * check.
     */
    public long lastUpdateMs = 0;

    public static RecordingUpdateManager getInstance() {
        if (instance == null) {
            instance = new RecordingUpdateManager();
        }
        return instance;
    }

    public boolean isUpdating() {
        return updating;
    }

    /**
     * Clearing updating and callback lets the next start run again before the listener is told.
     */
    public final void finishUpdate(final FragmentActivity activity) {
        updating = false;
        callback = null;
        if (listener != null) {
            listener.onUpdateFinished();
        }
    }

    public void setListener(final UpdateListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public void startUpdate(final FragmentActivity activity, final ReservationErrorHandler callback) {
        startUpdateInternal(activity, callback, false);
    }

    public void startUpdateInternal(final FragmentActivity activity, final ReservationErrorHandler callback, final boolean force) {
        // Recreated on every call, so FinishListener posts to the main looper of the latest
        // caller's activity.
        handler = new Handler(activity.getMainLooper());
        if (updating) {
            // an update is already running: hand its results to the new callback
            if (this.callback != null && this.callback.getCallback() != callback) {
                Objects.toString(callback);
                this.callback.setCallback(callback);
            }
            return;
        } else if (!force && (lastUpdateMs + UPDATE_INTERVAL_MS) > System.currentTimeMillis()) {
            return;
        }
        final List<DeviceRecord> recordList = DeviceRecordUtil.getRecordsForCategory(activity.getApplicationContext(), DeviceRecordUtil.FuntionCategory.RECORDING_TITLE);
        // With no devices nothing starts, and neither updating nor lastUpdateMs changes.
        if (recordList.size() == 0) {
            return;
        }
        updating = true;
        // Wrapping the caller's handler lets a later start during this run redirect results to
        // another handler.
        this.callback = new DelegatingCallback(activity, callback);
        if (this.listener != null) {
            this.listener.onUpdateStarted();
        }
        UpdateSequence.startSilently(activity, recordList, new SequenceCallback(activity, this.callback), UpdateSequence.SequenceType.RecList);
    }

    public void markUpdated() {
        lastUpdateMs = System.currentTimeMillis();
    }

    /**
     * Forwarding handler whose target can be swapped mid-run; its synchronized methods keep a
     * forward and a swap from interleaving. It reports itself never busy and never page owner, and
     * ignores resetErrors.
     */
    public static class DelegatingCallback extends ReservationErrorHandler {
        public ReservationErrorHandler callback;

        public DelegatingCallback(final Activity activity, final ReservationErrorHandler callback) {
            super(0, activity);
            this.callback = callback;
        }

        @Override
        public boolean isBusy() {
            return false;
        }

        @Override
        public void resetErrors() {
        }

        @Override
        public boolean isCurrentPageOwner() {
            return false;
        }

        @Override
        public synchronized void setDeviceCount(final int expectedDeviceCount) {
            callback.setDeviceCount(expectedDeviceCount);
        }

        @Override
        public synchronized void onResult(final RecordingKey key, final DeviceRecord device) {
            callback.onResult(key, device);
        }

        /**
         * copyTo is called on the old target with the new one before switching, so the new handler
         * gets the old one's state.
         */
        public synchronized void setCallback(final ReservationErrorHandler callback) {
            this.callback.copyTo(callback);
            this.callback = callback;
        }

        public synchronized ReservationErrorHandler getCallback() {
            return callback;
        }
    }

    public interface UpdateListener {
        void onUpdateStarted();

        void onUpdateFinished();
    }

    public class SequenceCallback implements UpdateSequence.SequenceCallback {
        public final FragmentActivity activity;
        public final ReservationErrorHandler callback;

        public SequenceCallback(final FragmentActivity activity, final ReservationErrorHandler callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onResult(final List<UpdateSequence.DeviceEntry> entries) {
            // Marked when results arrive, not at start, so the interval counts from the sequence's
            // report.
            markUpdated();
            final ArrayList<String> initializedDevices = new ArrayList<String>();
            final Map<DeviceRecord, RecordingKey> initFailures = new HashMap<>();
            // Initialized devices are collected by UUID; others count as failures only when they
            // carry a result code, and the rest are dropped. Two initialized, one failed with a
            // code and one without give a device count of three.
            for (final UpdateSequence.DeviceEntry entry : entries) {
                if (entry.finalState == UpdateSequence.DeviceState.Initialized) {
                    final String deviceId = entry.record.getUuid();
                    initializedDevices.add(deviceId);
                } else if (entry.resultCode != null) {
                    initFailures.put(entry.record, entry.resultCode);
                }
            }
            initializedDevices.size();
            if ((!initializedDevices.isEmpty()) || (!initFailures.isEmpty())) {
                callback.setDeviceCount(initializedDevices.size() + initFailures.size());
                final TitleManager manager = TitleManager.getInstance(activity);
                // With work already pending in the title manager the update ends at once, yet the
                // sync is still requested.
                if (manager.hasPending()) {
                    finishUpdate(activity);
                }
                manager.addListener(new FinishListener(activity));
                manager.syncWithMap(initializedDevices, initFailures, callback);
            } else {
                finishUpdate(activity);
            }
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onCancel() {
            finishUpdate(activity);
        }
    }

    public class FinishListener implements RecordingCallback {
        public final FragmentActivity activity;

        public FinishListener(final FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRecordingChanged(final RecordingKey key, final DeviceRecord device) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            // Removing itself first keeps a later finish from reaching it again; finishUpdate then
            // runs on the handler's looper instead of the calling thread.
            TitleManager.getInstance(activity).removeListener(this);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishUpdate(activity);
                }
            });
        }
    }
}
