/*
 * Receives widget broadcasts and routes them by the scheme-specific part of the intent's data URI.
 * Two literal requests are handled here against the application's DeviceDetectionAssistant, which
 * is initialised on first use: checkTvStatus reports the power state of the last controlled
 * device, and getRegisteredBraviaDevs sends a filtered device list to WearNotifyReceiver. Every
 * other widget action is wrapped as the inner intent of a UI_ACTION job and started on
 * RemoteWidgetService, with the wearRemoteExtra flag carried along.
 */
package com.draratro.tvsideview.widget.remote;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.wearcommon.WearCommon;

import java.util.ArrayList;
import java.util.Iterator;

public class RemoteWidgetProvider extends AppWidgetProvider {
    public static final String WIDGET_ACTION_NAME = "com.draratro.tvsideview.widget.remote.action.WIDGET_ACTION";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Other actions go to AppWidgetProvider's own dispatch.
        if (intent.getAction().equals(WIDGET_ACTION_NAME)) {
            handleIntent(context, intent);
        } else {
            super.onReceive(context, intent);
        }
    }

    public void handleIntent(final Context context, final Intent intent) {
        final Uri uri = intent.getData();
        final String data = uri.getSchemeSpecificPart();
        if (data == null) {
            Logger.debug("RemoteWidgetProvider", "Intent data not found!");
            return;
        }
        boolean wearRemote = false;
        if ("checkTvStatus".equals(data)) {
            final DeviceDetectionAssistant appComponent = ((TvSideView) context.getApplicationContext()).getRemoteDeviceFilter();

            if (!appComponent.isInitialized()) {
                appComponent.initialize();
            }

            final String beaviaDeviceUuid = new LastControlDeviceStore(context).getLastControlDevice();
            // With no stored device the TV is reported as off, and notifyTvStatus still receives
            // the null uuid.
            final boolean isTvOn = beaviaDeviceUuid != null ? appComponent.isPowerOn(beaviaDeviceUuid) : false;
            appComponent.notifyTvStatus(isTvOn, beaviaDeviceUuid);

            return;
        } else if ("getRegisteredBraviaDevs".equals(data)) {
            final DeviceDetectionAssistant appComponent = ((TvSideView) context.getApplicationContext()).getRemoteDeviceFilter();

            if (!appComponent.isInitialized()) {
                appComponent.initialize();
            }

            // Devices are removed from the returned list itself, and the iterator's remove allows
            // that while looping.
            final ArrayList<DeviceRecord> braviaList = appComponent.getDeviceRecordList();

            // newer Bravia 2013 or higher only.
            for (final Iterator<DeviceRecord> it = braviaList.iterator(); it.hasNext(); ) {
                final DeviceRecord record = it.next();

                if (!DeviceType.isBravia2013OrLater(record.getDeviceType())) {
                    it.remove();
                }
            }

            sendBraviaList(context, braviaList);
            return;

        } else {
            final Intent targetIntent = RemoteWidgetService.createIntent(context, RemoteWidgetService.Job.UI_ACTION);
            // The flag is copied onto the service intent because RemoteWidgetService reads it from
            // the outer extras.
            wearRemote = intent.getBooleanExtra("wearRemoteExtra", false);
            targetIntent.putExtra("wearRemoteExtra", wearRemote);
            // The whole widget intent, data URI included, travels as a parcelable extra.
            RemoteWidgetService.Job.UI_ACTION.setInnerIntent(targetIntent, intent);
            context.startService(targetIntent);
        }
    }

    private void sendBraviaList(final Context context, final ArrayList<DeviceRecord> braviaList) {
        // The explicit class means only WearNotifyReceiver gets this broadcast.
        final Intent intent = new Intent(context, WearNotifyReceiver.class);
        intent.setAction("com.draratro.tvsideview.action.NOTIFY_WATCH");
        // The message type is sent as an ordinal that the receiver maps back through values(), so
        // both sides need the same MsgToWear order.
        intent.putExtra("msgToWear", WearCommon.MsgToWear.BRAVIA_LIST.ordinal());
        intent.putParcelableArrayListExtra("msgToWearData", braviaList);
        context.sendBroadcast(intent);
    }
}
