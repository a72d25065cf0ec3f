/*
 * Keeps the stored app list in step with device lifecycle events. Registration, initialization and
 * a detected DIAL service each get an AppClient from a fresh DialClientProvider. Each then starts
 * an asynchronous app-list load that reports to the promotion banner selector. Unregistration
 * deletes the device's stored apps, and updates are ignored.
 */
package com.draratro.tvsideview.common.dial;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;

import promotion.banner.PromotionBannerSelector;

/**
 * Listens to device state events to initialize App list on client.
 */
public class DialDeviceListener implements DeviceStateController.DeviceStateListener {
    public static final String TAG = "l";
    public final Context context;

    public DialDeviceListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDeviceRegistered(DeviceRecord deviceRecord) {
        deviceRecord.getUuid();
        DialClientProvider dialClientProvider = new DialClientProvider(context);
        AppClient appClient = dialClientProvider.getClient(deviceRecord);
        if (appClient != null) {
            runHandler(appClient);
        }
    }

    @Override
    public void onServiceDetected(DeviceRecord deviceRecord, String targetService, SsdpServiceType serviceType) {
        // Only DIAL detections act; other service types are ignored.
        if (serviceType == SsdpServiceType.DIAL) {
            DialClientProvider dialClientProvider = new DialClientProvider(context);
            AppClient dialClient = dialClientProvider.getClientForApp(deviceRecord, targetService);
            if (dialClient != null) {
                runHandler(dialClient);
            }
        }
    }

    @Override
    public void onDeviceInitialized(DeviceRecord deviceRecord) {
        deviceRecord.getUuid();
        DialClientProvider dialClientProvider = new DialClientProvider(context);
        AppClient scalarHandler = dialClientProvider.getClient(deviceRecord);
        // Loopback devices are not loaded on initialization, although onDeviceRegistered has no
        // such check.
        if (scalarHandler != null && !TelepathyConnectUtil.isLoopbackDevice(deviceRecord)) {
            runHandler(scalarHandler);
        }
    }

    @Override
    public void onDeviceUpdated(DeviceRecord deviceRecord) {
        // nothing to do
    }

    @Override
    public void onDeviceUnregistered(String uuid) {
        TvSideViewApplication tvApp = (TvSideViewApplication)context.getApplicationContext();
        AppDatabase appDabatase = tvApp.getDialManager();
        // A null list makes replaceApps only delete, and an empty uuid would delete the apps of
        // every device.
        appDabatase.replaceApps(uuid, null);
    }

    /**
     * The load runs asynchronously and its returned request id is not kept.
     */
    public final void runHandler(AppClient appClient) {
        appClient.loadAppListAsync(PromotionBannerSelector.getInstance());

    }
}
