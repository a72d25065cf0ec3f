package com.draratro.tvsideview.functions.nearby;

import android.content.Context;

import app.shared.core.feature.nearby.DeviceRecordUtil;

/**
 * Whether the nearby notifications can serve anything: they are about the device the user last
 * controlled, so they need one that is registered.
 */
public class NearbyChecker {

    private NearbyChecker() {
    }

    public static boolean isAvailable(Context context) {
        return DeviceRecordUtil.getLastDevice(context) != null;
    }
}
