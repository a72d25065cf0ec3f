/*
 * Posts an "app updated" notification after the app package is replaced, then runs the post-update
 * handler. The broadcast is kept open with goAsync. The preference check and the notification run
 * on a new thread. The handler call and the finish of the pending result are then posted back to
 * the main looper, so finish always comes after onAppUpdated. The notification is skipped when
 * either the all-notifications or the push-info preference is off, but onAppUpdated runs either
 * way.
 */
package com.draratro.tvsideview.updatenotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.draratro.tvsideview.MainActivity;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.NotificationAction;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.tvsideview.util.notification.NotificationChannelCreator;

import java.util.Objects;

import appupdate.AppUpdateHandler;
import watchlist.WatchListPrefs;

/**
 * アップデート時に通知を発行する
 */
public class UpdateNotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "UpdateNotificationBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Any other action, including a null one, is ignored and goAsync is not called, so the
        // broadcast ends when onReceive returns.
        if (Objects.equals(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            AppPackageUtil.isRequiredVersionSet();
            if (AppPackageUtil.isRequiredVersionSet()) {
                // 通知の判定と発行はバックグラウンドスレッドで行い、完了後にメインスレッドで後処理する
                final PendingResult pendingResult = goAsync();
                new Thread(new Runnable() {
                        @Override
                        public void run() {

                        WatchListPrefs prefs = new WatchListPrefs(context);
                        if (prefs.isAllNotificationEnabled() && prefs.isPushInfoEnabled()) {
                            showUpdateNotificationAsync(UpdateNotificationBroadcastReceiver.this, context);
                        }
                        // Handing back to the main looper keeps onAppUpdated off the worker
                        // thread, and finishing inside the same posted task keeps the receiver
                        // alive until it has run.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                                @Override
                                public void run() {
                                AppUpdateHandler.onAppUpdated(context, 1);
                                pendingResult.finish();
                            }
                            });

                        }
                    }).start();
            }
        }
    }

    public final void showUpdateNotification(Context context) {
        NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra_is_launched_from_notification", true);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, so a later
        // notification updates the extras of the earlier intent rather than adding another.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, AndroidCompatUtil.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        new NotificationChannelCreator(context);
        String channelId = NotificationChannelCreator.getChannelId(R.id.notification_id_information);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(context.getString(R.string.APPNAME));
        builder.setContentText(context.getString(R.string.IDMR_TEXT_UPDATED_APP_PUSH_BODY));
        builder.setSmallIcon(R.drawable.header_icon);
        builder.setColor(
                context.getResources().getColor(R.color.sony_tv_remote_color, null)
        );
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        setLowPriority(notification);

        // The fixed id makes a later update notification replace an earlier one still shown; the
        // activity-log event is reported even when the manager is null and nothing is posted.
        if (nManager!=null) nManager.notify(R.id.notification_id_information, notification);
        TvSideViewApplication app = (TvSideViewApplication)context.getApplicationContext();
        app.getActivityLog().reportNotifyEvent(NotificationAction.NotificationType.update, NotificationAction.ActionType.send);

    }

    /**
     * Writes the legacy priority field, which only older platform versions read; on devices with
     * notification channels the channel's importance decides instead.
     */
    public final void setLowPriority(Notification notification) {
        notification.priority = NotificationCompat.PRIORITY_LOW;
    }

    /**
     * Static forwarder so the anonymous Runnable can reach the instance method through the
     * receiver passed in.
     */
    public static void showUpdateNotificationAsync(UpdateNotificationBroadcastReceiver receiver, Context context) {
        receiver.showUpdateNotification(context);
    }
}
