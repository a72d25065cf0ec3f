/*
 * Each call reads the title and body from the message's data map and builds an intent to
 * MainActivity marked as launched from a notification. It picks the channel by the ad flag and
 * posts the notification under one fixed id. Because the id never changes, a new push replaces a
 * previous one that is still showing.
 */
package com.draratro.tvsideview.util.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.draratro.tvsideview.MainActivity;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Posts the notifications the app's information service pushes to it. A message's data carries
 * its "title" (the app's name when absent) and its "body"; one flagged use_ad_id is an
 * advertisement and goes to the channel named by R.string.ad_push_info_update. Tapping the
 * notification opens the app's start.
 */
public class NotificationHelper {

    public static final String KEY_TITLE = "title";

    public static final String KEY_BODY = "body";

    public final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void showPushNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get(KEY_TITLE);
        // A missing or empty title falls back to the app name. The body has no fallback and may be
        // null.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.APPNAME);
        }
        String body = data.get(KEY_BODY);

        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra_is_launched_from_notification", true);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT means every push reuses one PendingIntent and
        // only refreshes its extras.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, AndroidCompatUtil.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        new NotificationChannelCreator(context);
        // Only the exact string "true" selects the ad channel. Any other value, or no flag, posts
        // to the information channel.
        int textId = "true".equals(data.get("use_ad_id")) ? R.string.ad_push_info_update : R.string.push_info_update;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelCreator.getChannelId(textId));
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        builder.setSmallIcon(R.drawable.header_icon);
        builder.setColor(context.getResources().getColor(R.color.sony_tv_remote_color, null));
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification manager the notification is dropped without any report.
        if (manager != null) {
            manager.notify(R.id.notification_id_information, notification);
        }
    }
}
