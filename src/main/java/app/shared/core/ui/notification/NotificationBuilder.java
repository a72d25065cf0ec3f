/*
 * Assembles the nearby notifications from one shared base builder (channel, small icon, accent
 * colour) and posts them through the system NotificationManager under fixed resource ids, so a
 * later post with the same id replaces the one shown. The remote notification's text and actions
 * depend on the next display state and the last device record. The most-viewed one looks up the
 * program's channel in the EPG cache to fill its text and the guide launch intent. Foreground and
 * polling notifications are only built and returned, for the caller to post or hand to the system.
 */
package app.shared.core.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.nearby.NearbyMostViewedService;
import com.draratro.tvsideview.functions.nearby.NearbyRemoteService;
import com.draratro.tvsideview.util.notification.NotificationChannelCreator;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import app.shared.core.feature.nearby.DeviceRecordUtil;
import app.tv.core.features.nearby.MostViewedProgram;

/**
 * Builds and posts the nearby notifications: the notification remote of the last controlled
 * device, the most-viewed program on air, and the notifications the nearby services show while
 * they run in the foreground.
 */
public class NotificationBuilder {

    /**
     * Only static helpers; no instance is made.
     */
    private NotificationBuilder() {
    }

    /**
     * A NotificationChannelCreator is constructed on each call before the channel id for the
     * nearby text resource is read, so every notification built here uses that one channel.
     */
    private static NotificationCompat.Builder builder(Context context) {
        new NotificationChannelCreator(context);
        return new NotificationCompat.Builder(context, NotificationChannelCreator.getChannelId(R.string.IDMR_TEXT_NEARBY_NOTIFICATION))
                .setSmallIcon(R.drawable.header_icon)
                .setColor(context.getResources().getColor(R.color.sony_tv_remote_color, null));
    }

    /**
     * The notification of a service running in the foreground under id.
     */
    public static Notification buildNotification(Context context, int id, String title, String text) {
        // Minimum priority keeps it low in the notification shade.
        return builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
    }

    public static Notification buildForegroundNotification(Context context, int id, String title, String text) {
        return buildNotification(context, id, title, text);
    }

    /**
     * Uses the nearby notification text as both title and body.
     */
    public static Notification buildPollingNotification(Context context, int id) {
        return buildNotification(context, id, context.getString(R.string.IDMR_TEXT_NEARBY_NOTIFICATION), context.getString(R.string.IDMR_TEXT_NEARBY_NOTIFICATION));
    }

    /**
     * Removes the notification posted under id; does nothing when the system service is
     * unavailable.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    public static void cancel(Context context, int id) {
        cancelNotification(context, id);
    }

    /**
     * Returns false instead of throwing when the NotificationManager cannot be obtained, which
     * showNotification and create pass on to their callers.
     */
    private static boolean post(Context context, int id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }
        manager.notify(id, notification);
        return true;
    }

    /**
     * The notification remote of the last controlled device in the given state: its power key,
     * and while its display is on, the volume and channel keys. Tapping it opens the full remote;
     * dismissing it cancels it for six hours. False when there is no device or nothing could be
     * posted.
     */
    public static boolean showNotification(Context context, NearbyRemoteService.NotificationState nextState, NearbyRemoteService.NotificationState prevState) {
        // Without a last controlled device there is no name to show and no target for the keys, so
        // nothing is posted.
        DeviceRecord device = DeviceRecordUtil.getLastDevice(context);
        if (device == null) {
            return false;
        }

        int stateText;
        // Any state other than DISPLAY_ON and DISPLAY_CONNECTING falls through to the display-off
        // text.
        switch (nextState) {
            case DISPLAY_ON:
                stateText = R.string.nearby_remote_display_on;
                break;
            case DISPLAY_CONNECTING:
                stateText = R.string.nearby_remote_display_connecting;
                break;
            default:
                stateText = R.string.nearby_remote_display_off;
                break;
        }

        // setOnlyAlertOnce makes reposts under the same id, as when the state changes, update
        // silently instead of alerting again.
        NotificationCompat.Builder builder = builder(context)
                .setContentTitle(device.getClientAliasName())
                .setContentText(context.getString(stateText))
                .setSubText(context.getString(R.string.IDMR_TEXT_REMOTE_NOTIFICATION))
                .setOnlyAlertOnce(true)
                .setContentIntent(NearbyRemoteService.createLaunchFullRemoteAction(context))
                .setDeleteIntent(NearbyRemoteService.createCancelNotificationAction(context, true))
                .addAction(0, context.getString(R.string.nearby_remote_power), NearbyRemoteService.createAction(context, NearbyRemoteService.ACTION_POWER));
        // Only a display that is on gets the four volume and channel keys, so the notification has
        // either one action or five.
        if (nextState == NearbyRemoteService.NotificationState.DISPLAY_ON) {
            builder.addAction(0, context.getString(R.string.nearby_remote_vol_down), NearbyRemoteService.createAction(context, NearbyRemoteService.ACTION_VOL_DOWN))
                    .addAction(0, context.getString(R.string.nearby_remote_vol_up), NearbyRemoteService.createAction(context, NearbyRemoteService.ACTION_VOL_UP))
                    .addAction(0, context.getString(R.string.nearby_remote_ch_down), NearbyRemoteService.createAction(context, NearbyRemoteService.ACTION_CH_DOWN))
                    .addAction(0, context.getString(R.string.nearby_remote_ch_up), NearbyRemoteService.createAction(context, NearbyRemoteService.ACTION_CH_UP));
        }
        return post(context, R.id.nearby_remote_notification_id, builder.build());
    }

    /**
     * The most-viewed notification: the program on air and its channel, which tapping opens in
     * the guide; without a valid program it tells that the TV is nearby and opens the guide.
     * isDisplayedProgram says the TV's display is on.
     */
    public static boolean create(Context context, MostViewedProgram program, boolean isDisplayedProgram, NearbyMostViewedService.NotificationState state) {
        // A program is used only when present and valid; its channel is looked up only then and
        // only when it has a channel id, so channel may still be null for a valid program.
        boolean isProgramValid = program != null && program.isValid(context);
        EpgChannel channel = isProgramValid && program.channelId != null
                ? new EpgChannelCache(context.getApplicationContext()).getEpgChannel(program.channelId) : null;
        // The guide intent is built even with a null channel and serves as both the tap action and
        // the watch action below.
        PendingIntent launch = NearbyMostViewedService.createLaunchEpgAction(context, channel);

        NotificationCompat.Builder builder = builder(context)
                .setSubText(context.getString(R.string.IDMR_TEXT_NEARBY_NOTIFICATION))
                .setOnlyAlertOnce(true)
                .setContentIntent(launch)
                .setDeleteIntent(NearbyMostViewedService.createCancelNotificationAction(context, true));
        // With a valid program the title is the program, the text the channel name or none, and
        // the timestamp its start time; otherwise only the TV-found title is set.
        if (isProgramValid) {
            builder.setContentTitle(program.title)
                    .setContentText(channel != null ? channel.getDisplayName() : null)
                    .setShowWhen(true)
                    .setWhen(program.startTime);
            if (isDisplayedProgram) {
                builder.addAction(0, context.getString(R.string.nearby_most_viewed_watch), launch);
            }
        } else {
            builder.setContentTitle(context.getString(R.string.nearby_most_viewed_tv_found));
        }
        return post(context, R.id.nearby_mostview_notification_id, builder.build());
    }
}
