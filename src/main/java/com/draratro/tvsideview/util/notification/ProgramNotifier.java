/*
 * Builds and posts two kinds of program notifications, popular-program and recording-reminder,
 * through the platform NotificationManager. A ProgramNotifier is constructed once per Context; it
 * caches that Context, the NotificationManager service and a WatchListPrefs instance, which every
 * build reads for sound, light and vibration defaults. notifyPopular and notifyReminder choose a
 * localized title and delegate to buildPopularNotification or buildReminderNotification. Those
 * methods assemble a compat builder, attach a one-shot PendingIntent that opens MainActivity with
 * an action extra, pick a big-text or big-picture style depending on whether a bitmap was
 * supplied, and post the result. Only popular notifications are reported to the application's
 * activity logger.
 */
package com.draratro.tvsideview.util.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.draratro.sel.espresso.model.RecordingReminder;
import com.draratro.tvsideview.MainActivity;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.NotificationAction;
import com.draratro.tvsideview.common.util.DeviceCapabilities;
import com.draratro.tvsideview.util.BitmapUtils;
import watchlist.WatchListPrefs;

import java.util.List;

public class ProgramNotifier {
    public static final String TAG = "a";
    public static final String POPULAR_CLICK_ACTION = "com.draratro.tvsideview.notifications.POPULAR_PROGRAM_NOTIFICATION_ON_CLICK";
    public static final int POPULAR_REQUEST_CODE = 11;
    public static final String REMINDER_CLICK_ACTION = "com.draratro.tvsideview.notifications.RECORDING_REMINDER_NOTIFICATION_ON_CLICK";
    public static final int REMINDER_REQUEST_CODE = 13;
    public static final String SEASON_ID_EXTRA_KEY = "recording_reminder_season_id_key";
    public static final int TYPE_POPULAR = 1;
    public static final int TYPE_REMINDER = 2;
    /**
     * Ticker layout: the title, a platform line separator (%n), then the program title, e.g.
     * "Recommended" and "News" give "Recommended" and "News" on two lines.
     */
    public static final String TICKER_FORMAT = "%1$s%n%2$s";
    public Context context;
    public NotificationManager notificationManager;
    public WatchListPrefs settings;

    public ProgramNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.settings = new WatchListPrefs(this.context);
    }

    /**
     * Reports a "send" event of the given type to the application's activity logger; a null
     * context is ignored, and the context's application context must be a TvSideViewApplication or
     * the cast fails.
     */
    public static void logNotificationAction(Context context, NotificationAction.NotificationType nt, String contentName) {
        if (context == null) {
            return;
        }

        TvSideViewApplication application = (TvSideViewApplication) context.getApplicationContext();
        application.getActivityLogger().reportNotifyEvent(nt, NotificationAction.ActionType.send);
    }

    // Builds the Notification defaults (sound, vibration, lights) from the user's settings.
    public static int defaultsFlags(WatchListPrefs prefs) {
        if (prefs == null)
            return 0;

        // Each enabled preference ORs in one platform default bit, e.g. sound on, LED off,
        // vibration on gives DEFAULT_SOUND | DEFAULT_VIBRATE.
        int flags = prefs.isSoundEnabled() ? Notification.DEFAULT_SOUND : 0;

        if (prefs.isLedEnabled()) {
            flags |= Notification.DEFAULT_LIGHTS;
        }

        if (prefs.isVibrationEnabled()) {
            flags |= Notification.DEFAULT_VIBRATE;
        }
        return flags;
    }

    // Returns the first valid id in [from, to] that is not in usedIds, or -1 if none is left.
    public static int findFreeNotificationId(int from, int to, List<Integer> usedIds) {
        // A range where from is above to returns -1 without checking any id;
        // from == to checks that single id.
        if (from <= to) {
            // The loop advances the from parameter itself; with from=5, to=7 and usedIds=[5], id 5
            // is skipped as used and 6 is returned if valid. usedIds must be non-null whenever the
            // range is non-empty.
            for (; from <= to; from++) {
                if (NotificationChannelCreator.isValidNotificationId(from) && !usedIds.contains(from)) {
                    return from;
                }
            }
        }
        return -1;
    }

    public final void logAction(NotificationAction.NotificationType nt) {
        logNotificationAction(this.context, nt, null);
    }

    /**
     * Reads the current preferences on every call, so a settings change applies to the next
     * notification built.
     */
    public final int defaults() {
        return defaultsFlags(settings);
    }

    public void notifyPopular(PopularContent content, Bitmap bitmap, long when) {
        if (content == null) {
            return;
        }

        // The popular channel resource id is passed both to select the channel and as the posted
        // notification id, so each new popular notification replaces the previous one.
        buildPopularNotification(
                content,
                bitmap,
                when,
                R.id.popular_notification_channel_id,
                this.context.getString(R.string.recommended_show),
                POPULAR_REQUEST_CODE
        );
    }

    /**
     * channelId serves twice, as the key for NotificationChannelCreator.getChannelId and as the id
     * given to notify; content must be non-null.
     */
    public final void buildPopularNotification(
            final PopularContent content,
            final Bitmap bitmap,
            final long when,
            final int channelId,
            final String contentTitle,
            final int requestCode
    ) {
        final String tickerText = String.format(TICKER_FORMAT, contentTitle, content.programTitle);
        // The instance is not kept; only its construction runs before the builder resolves the
        // channel id.
        new NotificationChannelCreator(context);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context,
                NotificationChannelCreator.getChannelId(channelId)
        );

        builder.setTicker(tickerText);
        builder.setContentTitle(contentTitle);
        builder.setContentText(content.programTitle);
        builder.setWhen(when);
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("EXTRA_NEXT_FUNCTION", POPULAR_CLICK_ACTION);
        // Every popular intent has the same request code and no action, so FLAG_UPDATE_CURRENT
        // makes a new notification overwrite the extras of any pending one, and FLAG_ONE_SHOT lets
        // the intent fire only once.
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                context.getApplicationContext(),
                requestCode,
                intent,
                DeviceCapabilities.withMutableFlag(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT)
        );

        builder.setSmallIcon(R.drawable.tvsv_ic_menu_corner_notifi);
        builder.setColor(context.getResources().getColor(R.color.ssv_dig_buy_blue, null));

        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setDefaults(defaults());

        Notification notification;

        // Without a picture, the bundled program icon is decoded as the large icon and the program
        // title is shown as expandable big text.
        if (bitmap == null) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.program_notification_icon));

            final NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle(builder);

            textStyle.setBigContentTitle(contentTitle);
            textStyle.bigText(content.programTitle);
            notification = textStyle.build();
        } else {
            // Both derived bitmaps are produced from the caller's bitmap before it is recycled
            // below, so the caller must not use that bitmap after this call.
            Bitmap largeIcon = BitmapUtils.createSmallIcon(context, bitmap);
            Bitmap bigPicture = BitmapUtils.resizeBitmap(context, bitmap);

            builder.setLargeIcon(largeIcon);

            final NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle(builder);

            pictureStyle.setBigContentTitle(contentTitle);
            pictureStyle.setSummaryText(content.programTitle);
            bitmap.recycle();
            pictureStyle.bigPicture(bigPicture);
            notification = pictureStyle.build();
        }

        // The channel id is also the notification id here, so a later post with the same id
        // replaces this one.
        notificationManager.notify(channelId, notification);
        logAction(NotificationAction.NotificationType.popular);
    }

    /**
     * Unlike the popular variant, the channel is always the reminder channel; channelId is used
     * only as the posted notification id, so distinct values keep several reminders visible at
     * once. Nothing is logged.
     */
    public final void buildReminderNotification(
            final PopularContent content,
            final Bitmap bitmap,
            final long when,
            final int channelId,
            final String contentTitle
    ) {
        final String tickerText = String.format(TICKER_FORMAT, contentTitle, content.programTitle);
        new NotificationChannelCreator(context);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context,
                NotificationChannelCreator.getChannelId(R.id.reminder_notification_channel_id)
        );

        builder.setTicker(tickerText);
        builder.setContentTitle(contentTitle);
        builder.setContentText(content.programTitle);
        builder.setWhen(when);
        final Intent intent = new Intent(context, MainActivity.class);
        // The action includes content.id, so intents for different ids are not equal, and each
        // reminder keeps its own PendingIntent despite the shared request code.
        intent.setAction(REMINDER_CLICK_ACTION + "_" + content.id);
        intent.putExtra("EXTRA_NEXT_FUNCTION", REMINDER_CLICK_ACTION);
        // The id is also put in an extra so that the activity can read it on click.
        intent.putExtra(SEASON_ID_EXTRA_KEY, content.id);

        final PendingIntent pendingIntent = PendingIntent.getActivity(
                context.getApplicationContext(),
                REMINDER_REQUEST_CODE,
                intent,
                DeviceCapabilities.withMutableFlag(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT)
        );

        builder.setSmallIcon(R.drawable.tvsv_ic_menu_corner_notifi);
        builder.setColor(context.getResources().getColor(R.color.ssv_dig_buy_blue, null));

        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setDefaults(defaults());

        Notification notification;

        if (bitmap == null) {
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.program_notification_icon
            ));

            final NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle(builder);

            textStyle.setBigContentTitle(contentTitle);
            textStyle.bigText(content.programTitle);
            notification = textStyle.build();
        } else {
            Bitmap largeIcon = BitmapUtils.createSmallIcon(context, bitmap);
            Bitmap bigPicture = BitmapUtils.resizeBitmap(context, bitmap);

            builder.setLargeIcon(largeIcon);

            final NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle(builder);

            pictureStyle.setBigContentTitle(contentTitle);
            pictureStyle.setSummaryText(content.programTitle);
            bitmap.recycle();
            pictureStyle.bigPicture(bigPicture);
            notification = pictureStyle.build();
        }

        notificationManager.notify(channelId, notification);
    }

    /**
     * PREVIOUS_DAY selects the previous-day title; any other type, null included, selects the
     * custom-notification title. Always returns true.
     */
    public boolean notifyReminder(
            @NonNull PopularContent content,
            Bitmap bitmap,
            long when,
            RecordingReminder.NotificationType type,
            int channelId
    ) {
        buildReminderNotification(
                content,
                bitmap,
                when,
                channelId,
                this.context.getString(
                        type == RecordingReminder.NotificationType.PREVIOUS_DAY
                                ? R.string.recommended_show_previous_day
                                : R.string.recommended_show_custom_notification
                )
        );

        return true;
    }
}
