/*
 * Declares a device discovery service with an initialize and release lifecycle, listeners notified
 * through updated, and lookups of online devices as a set or by UUID. KnownDeviceAwakeObserver
 * supplies a DeviceDiscoveryListener to receive those notifications.
 */
package com.draratro.tvsideview.common.foreigndevice;

import android.content.Context;

import java.util.Set;

public interface IForeignDeviceDiscovery {
    public static interface DeviceDiscoveryListener {
        public void updated();
    }

    public void initialize(Context context);
    public void release();

    public void registerListener(DeviceDiscoveryListener l);
    public void unregisterListener(DeviceDiscoveryListener l);

    public Set<ForeignDeviceRecord> getOnlineDevices();
    public ForeignDeviceRecord getDeviceInfo(String uuid);
    public boolean isDeviceOnline(String uuid);
}
