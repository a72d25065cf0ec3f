/*
 * Reacts to device lifecycle events from DeviceStateController. When a device is initialized or
 * registered, it starts connections and syncs; when a device is unregistered, it deletes that
 * device's stored recording data. Each handler gets the singletons it needs from the same context,
 * and the service-detected and device-updated events are ignored.
 */
package app.recording.core;

import android.content.Context;

import app.recording2.TitleManager;
import app.sync.SyncManager;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.recording.DestinationUtil;
import devicecontrol2.RemoteDeviceManager;

public class DeviceRecordListener implements DeviceStateController.DeviceStateListener {
    public final Context context;

    public DeviceRecordListener(Context appContext) {
        context = appContext;
    }

    @Override
    public void onDeviceInitialized(DeviceRecord device) {
       // Initialization connects and starts the SyncManager sync, but unlike registration it
       // neither starts the TitleManager sync nor sets destinations.
       RemoteDeviceManager remoteDeviceManager = RemoteDeviceManager.getInstance(context);

        remoteDeviceManager.connect(device.getUuid(),null);

        SyncManager.getInstance(context).startSync(device.getUuid(),null);

    }
    @Override
    public void onDeviceRegistered(DeviceRecord device) {

        RemoteDeviceManager remoteDeviceManager = RemoteDeviceManager.getInstance(context);

        remoteDeviceManager.connect(device.getUuid(),null);

        SyncManager.getInstance(context).startSync(device.getUuid(),null);

        TitleManager.getInstance(context).startSync(device.getUuid(),null);

        // Only CORETV devices get a destination set, computed from their device type; other major
        // types keep whatever set they already had.
        switch (device.getDeviceType().getMajorType()) {
            case CORETV:
                device.setDestinationSet(DestinationUtil.getAllowedDestinations(device.getDeviceType()));
                break;
            default:
                break;
        }

    }

    @Override
    public void onDeviceUnregistered(String uuid) {
        // The RecordingFacade is taken from the application, so the removal reaches the same
        // stores the rest of the app reads through it.
        RecordingFacade featureManager = ((TvSideViewApplication) context.getApplicationContext()).getFeatureManager();
        featureManager.removeAndClear(uuid);
    }
    @Override
    public void onServiceDetected(DeviceRecord device, String serviceId, SsdpServiceType ssdpServiceType) {

    }
    @Override
    public void onDeviceUpdated(DeviceRecord device) {
    }

}
