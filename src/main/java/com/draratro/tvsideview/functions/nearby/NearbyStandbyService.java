/*
 * Refreshes standby data for the stored EPG and remote devices by calling StandbyUpdater.update
 * for each intent, on the IntentService worker thread; a null intent does nothing.
 */
package com.draratro.tvsideview.functions.nearby;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.draratro.tvsideview.phone.R;

import app.shared.core.common.log.AppLogger;
import app.shared.core.common.standby.StandbyUpdater;
import app.shared.core.feature.nearby.DeviceRecordUtil;
import app.shared.core.ui.notification.NotificationBuilder;

public class NearbyStandbyService extends IntentService {
    public final static String TAG = NearbyStandbyService.class.getSimpleName();

    public NearbyStandbyService() {
        super(TAG);
    }

    public NearbyStandbyService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logDebug(TAG, "onCreate:");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        AppLogger.logDebug(TAG, "in onHandleIntent: " + intent);

        Context context = getApplicationContext();

        if (context == null || intent == null) {
            return;
        }

        // On Android 8.0 and later the service enters the foreground with its own notification
        // only while the update runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(R.id.nearby_standby_background_service_notification_id, NotificationBuilder.buildNotification(
                    this,
                    R.id.nearby_standby_background_service_notification_id,
                    getString(R.string.IDMR_TEXT_NEARBY_NOTIFICATION),
                    getString(R.string.IDMR_TEXT_NEARBY_NOTIFICATION)));
        }

        StandbyUpdater.update(context, DeviceRecordUtil.getEpgDevice(context), DeviceRecordUtil.getRemoteDevice(context));

        // The foreground notification is removed once the update returns. On older versions
        // neither foreground call runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }
}
