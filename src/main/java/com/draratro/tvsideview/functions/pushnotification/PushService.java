/*
 * Receives Firebase push messages and shows them as notifications when the application has push
 * enabled. A message whose data sets use_ad_id to "true" is shown only if ad tracking is not
 * limited and the device's advertising ID equals the one saved in the application's store. Any
 * other message is shown without that check. After a notification is shown, an app-update hook
 * runs on the main thread.
 */
package com.draratro.tvsideview.functions.pushnotification;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.util.notification.NotificationHelper;

import appupdate.AppUpdateHandler;
import adid.AdvertisingInfoProvider;

public class PushService extends FirebaseMessagingService {
    public static final String TAG = PushService.class.getSimpleName();
    public static final String KEY_USE_AD_ID = "use_ad_id";

    /**
     * Returns true only when ad tracking is not limited and the current ID equals the saved one; a
     * changed ID or a null saved value gives false.
     */
    public final boolean isAdIdUnchanged(AdvertisingIdClient.Info info) {
            boolean isOptOuted = info.isLimitAdTrackingEnabled();
            new StringBuilder().append("isOptOuted = ").append(isOptOuted);
            if (isOptOuted) {
            return false;
        }
            TvSideViewApplication app = (TvSideViewApplication) this.getApplicationContext();
        String savedAdId = app.getAdIdStore().getSavedAdId();
        String currentAdId = info.getId();
        new StringBuilder().append("savedAdId   = ").append(savedAdId);
        new StringBuilder().append("currentAdId = ").append(currentAdId);
        if (!currentAdId.equals(savedAdId)) {
            return false;
        }
        return true;
    }

    public final boolean isUseAdIdMessage(RemoteMessage remoteMessage) {
            // Only the exact string "true" counts, so a missing key or "TRUE" gives false.
            String useAdId = remoteMessage.getData().get(KEY_USE_AD_ID);
            new StringBuilder().append("useAdId = ").append(useAdId);
            if ("true".equals(useAdId)) {
            return true;
        }
        return false;
    }

    public final void showNotification(RemoteMessage remoteMessage) {
            NotificationHelper notificationHelper = new NotificationHelper(this);
            notificationHelper.showPushNotification(remoteMessage);
        // Posted to the main looper so the hook runs on the UI thread rather than on the thread
        // that delivered the message.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppUpdateHandler.onAppUpdated(PushService.this, 1);
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // With push disabled, the message is dropped before any advertising ID lookup.
        if (!((TvSideView) getApplication()).isPushNotificationEnabled()) {
            return;
        }
        if (isUseAdIdMessage(remoteMessage)) {
            AdvertisingIdClient.Info info = AdvertisingInfoProvider.getAdvertisingIdInfo(this);
            if (isAdIdUnchanged(info)) {
                showNotification(remoteMessage);
            }
        } else {
            showNotification(remoteMessage);
        }
    }
}
