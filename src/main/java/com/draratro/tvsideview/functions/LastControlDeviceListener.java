/*
 * Keeps the last-control-device store in step with device registration: when a device is
 * unregistered, its uuid is removed from every stored slot, so no slot keeps pointing at a device
 * that is gone. Registration, initialization, update and service detection need no action here, so
 * those callbacks are empty.
 */
package com.draratro.tvsideview.functions;

import android.content.Context;

import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class LastControlDeviceListener implements DeviceStateController.DeviceStateListener {

    public Context context;

    public LastControlDeviceListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDeviceRegistered(DeviceRecord deviceRecord) {
    }

    @Override
    public void onDeviceUnregistered(String uuid) {
        new LastControlDeviceStore(context).removeDevice(uuid);
    }

    @Override
    public void onDeviceInitialized(DeviceRecord deviceRecord) {
    }

    @Override
    public void onDeviceUpdated(DeviceRecord deviceRecord) {
    }

    @Override
    public void onServiceDetected(DeviceRecord deviceRecord, String protocolSpecificDeviceId, SsdpServiceType serviceType) {
    }
}
