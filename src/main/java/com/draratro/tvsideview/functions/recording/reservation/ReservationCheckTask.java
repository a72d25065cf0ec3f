/*
 * Looks up the XSRS client for one device and calls cancelRecording with the recording item's id.
 * It turns the asynchronous outcome into a boolean for an optional callback: true when the call
 * completes, and false when no client is found or a SOAP status comes back.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import androidx.fragment.app.FragmentActivity;

import app.recording.RecordingItem;
import app.recording.core.XsrsClientProvider;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;

public class ReservationCheckTask {

    public static final String TAG = "s";

    public interface ReservationCheckCallback {
        void onResult(boolean reserved);
    }

    public final FragmentActivity activity;
    public final RecordingItem data;
    public final DeviceRecord deviceRecord;
    public final ReservationCheckCallback callback;

    public ReservationCheckTask(FragmentActivity activity, DeviceRecord device, RecordingItem data, ReservationCheckCallback callback) {
        this.activity = activity;
        this.deviceRecord = device;
        this.data = data;
        this.callback = callback;
    }

    /**
     * A new XsrsClientProvider is built from the application context on every call. A null client
     * is reported as false, and no request is sent.
     */
    public void fetchScheduleInfo() {
        XsrsClient provider = new XsrsClientProvider(activity.getApplicationContext()).getXsrsClient(deviceRecord.getUuid());

        if (provider == null) {
            notifyCallback(false);
            return;
        }

        provider.cancelRecording(data.getId(), new XsrsCallbacks.CompletionListener() {
            @Override
            public void onStatus(SoapStatus status) {
                notifyCallback(false);
            }

            @Override
            public void onCompleted() {
                notifyCallback(true);
            }
        });
    }

    /**
     * A null callback is tolerated, so the task can run without anyone listening; the flag passes
     * through unchanged.
     */
    public final void notifyCallback(final boolean reserved) {
        if (callback != null) {
            callback.onResult(reserved);
        }
    }
}
