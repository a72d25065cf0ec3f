/*
 * Implements the discovery contract but never finds anything: lifecycle and listener calls do
 * nothing, and every lookup reports no device.
 */
package com.draratro.tvsideview.common.foreigndevice;

import android.content.Context;

import java.util.Set;

/**
 * Placeholder discovery delegate that never reports any device.
 */
public class DirecTVDiscoveryDelegate implements IForeignDeviceDiscovery {

    @Override
    public void initialize(Context context) {
    }

    @Override
    public void release() {
    }

    @Override
    public void registerListener(DeviceDiscoveryListener deviceDiscoveryListener) {
    }

    @Override
    public void unregisterListener(DeviceDiscoveryListener deviceDiscoveryListener) {
    }

    @Override
    public Set<ForeignDeviceRecord> getOnlineDevices() {
        // Returns null rather than an empty set, so callers that iterate or merge the result must
        // handle null.
        return null;
    }

    @Override
    public boolean isDeviceOnline(String uuid) {
        return false;
    }

    @Override
    public ForeignDeviceRecord getDeviceInfo(String uuid) {
        return null;
    }
}
