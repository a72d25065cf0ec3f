/*
 * Reacts to device state events from DeviceStateController. When a device finishes initializing,
 * it loads that device's remote inputs through DeviceSettingsHelper if they are still needed. When
 * a device is updated, it calls startMonitoring on the connection manager. Registration,
 * unregistration and service-detection events do nothing.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.content.Context;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.ObservationController;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class DeviceStateListener implements DeviceStateController.DeviceStateListener {

    public static final String TAG = "l";
    public final Context context;

    public DeviceStateListener(Context context) {
        this.context = context;
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public void onDeviceRegistered(DeviceRecord record) {
    }

    @Override
    public void onDeviceUnregistered(String deviceId) {
    }

    @Override
    public void onServiceDetected(DeviceRecord record, String deviceUuid, SsdpServiceType testingServiceType) {
    }

    @Override
    public void onDeviceInitialized(DeviceRecord record) {
        connectIfNeeded(record);
    }

    @Override
    public void onDeviceUpdated(DeviceRecord record) {
        stopMonitoring(context);
    }

    public static void stopMonitoring(Context context) {
        // Only acts when the application object is a TvSideView; any other context makes this call
        // do nothing.
        if (context.getApplicationContext() instanceof TvSideView) {
            TvSideView app = (TvSideView) context.getApplicationContext();
            if (app != null) {
                DeviceConnectionManager manager = app.getDeviceConnectionManager();
                if (manager != null) {
                    try {
                        // A NetworkMonitoringStateException is caught and ignored, so the caller
                        // sees no failure.
                        manager.startMonitoring();
                    } catch (ObservationController.NetworkMonitoringStateException e) {
                    }
                }
            }
        }
    }

    public final void connectIfNeeded(DeviceRecord record) {
        // Loading is skipped when the record already has named inputs or has no scalar client; for
        // example, a record with named inputs never reaches the scalar-client check.
        if (DeviceSettingsHelper.hasNamedInputs(record)) {
            return;
        }

        if (!DeviceSettingsHelper.hasScalarClient(context, record)) {
            return;
        }

        // Failure is ignored and onSuccess only calls getTag, so nothing here depends on how the
        // load turns out.
        DeviceSettingsHelper.loadRemoteInputs(context, record, new DeviceSettingsHelper.ResultCallback() {

            @Override
            public void onSuccess() {
                getTag();
            }

            @Override
            public void onFailure() {
            }
        });
    }

}
