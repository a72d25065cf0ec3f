/*
 * Declares the hooks the app supplies to shared code. These cover intents for error, progress and
 * success notifications, the download-finished intent, setup and lookup of notification channels,
 * and foreground-service notifications.
 */
package com.draratro.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.draratro.tvsideview.common.lorratro.BLWebAppInfo;

import app.notify.ActionCounter;

/**
 * アプリ側から実装してもらうクラス
 */

public interface CommonAppInterface {
    PendingIntent getIntentErrorNotification(int recSettingType, String title, String episodeName, ActionCounter actionCounter);

    /**
     * Unlike the error and success variants, recSettingType is boxed here, so the signature admits
     * null.
     */
    PendingIntent getIntentProgressNotification(Integer recSettingType, String title, String episodeName, ActionCounter actionCounter);

    PendingIntent getIntentSuccessNotification(int recSettingType, int recSettingId, String title,ActionCounter actionCounter);

    Intent getIntentDownloadFinished();
    Intent getIntentProgressNotification(BLWebAppInfo blWebAppInfo, String localUri);

    String getNotificationChannelId(int recSettingType);

    /**
     * Notification channels exist only from API 26, so callers must check the SDK level before
     * calling this or deleteOldNotificationChannels.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void initializeNotificationChannels();

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void deleteOldNotificationChannels();


    /**
     * The notification that a foreground service of the app shows under this id.
     */
    Notification getNotification(int id);
}
