/*
 * Maps notification types to Android notification channels and creates or removes those channels
 * through the system NotificationManager. getChannelId turns the string resource id of a
 * notification's message into one of the ChannelId ids, with the "other" channel as the fallback,
 * and isOtherChannel builds on that mapping. createChannels walks every ChannelId constant and
 * registers those that apply, some only in Japan. deleteLegacyChannels removes the ids listed in
 * channelIds if the system still has them. Both instance methods read the Context given to the
 * constructor.
 */
package com.draratro.tvsideview.util.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;

import app.content2.NotificationIds;
import app.player.Notifications;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.CountryChecks;

public class NotificationChannelCreator {

    public static final String TAG = NotificationChannelCreator.class.getSimpleName();

    /**
     * Ids removed by deleteLegacyChannels. It holds only the deprecated alarm id, which
     * createChannels never registers, so a device that still has that channel loses it.
     */
    public final ChannelId[] channelIds = new ChannelId[] {
            ChannelId.ALARM_NOTIFICATION_CHANNEL_ID,
    };

    public Context context;

    public NotificationChannelCreator(Context context) {
        this.context = context;
    }

    /**
     * Ids of the notification channels {@link NotificationChannel}
     */
    public enum ChannelId {

        /**
         * "This item is already deleted and now we don't create such channel.."
         */
        @Deprecated
        ALARM_NOTIFICATION_CHANNEL_ID("a_alarm_notification_channel_id"),
        /**
         * The string given to each constant is the id the system stores the channel under, so
         * changing one registers a new channel rather than renaming the existing one.
         */
        POPULAR_NOTIFICATION_CHANNEL_ID("b_popular_notification_channel_id"),
        PUSH_INFO_UPDATE_NOTIFICATION_CHANNEL_ID("c_push_info_update_notification_channel_id"),
        WIRELESS_TRANSFER_NOTIFICATION_CHANNEL_ID("d_wireless_transfer_notification_channel_id"),
        OTHER_NOTIFICATION_CHANNEL_ID("e_other_notification_channel_id"),
        RECORDING_REMINDER_NOTIFICATION_CHANNEL_ID("bb_recording_reminder_notification_channel_id");

        private final String mId;

        ChannelId(String id) {
            this.mId = id;
        }

        public String getId() {
            return this.mId;
        }

        /**
         * Lists all six constants in declaration order, the same set values() returns;
         * createChannels uses values() instead.
         */
        public static ChannelId[] allChannels(){
            return new ChannelId[] {
                    ALARM_NOTIFICATION_CHANNEL_ID,
                    POPULAR_NOTIFICATION_CHANNEL_ID,
                    PUSH_INFO_UPDATE_NOTIFICATION_CHANNEL_ID,
                    WIRELESS_TRANSFER_NOTIFICATION_CHANNEL_ID,
                    OTHER_NOTIFICATION_CHANNEL_ID,
                    RECORDING_REMINDER_NOTIFICATION_CHANNEL_ID
            };
        }
    }

    /**
     * @return Channel id for each notification type.
     */
    @NonNull
    public static String getChannelId(int id) {
        // The switch keys on the resource id of the message string, not on a notification id, and
        // two message resources each lead to the push info and wireless channels. Any unlisted id,
        // 0 included, gives the other channel, so the result is never null.
        switch (id) {
            case R.string.popular_tv_shows_notification_popular_episodes:
                return ChannelId.POPULAR_NOTIFICATION_CHANNEL_ID.getId();
            case R.string.ad_push_info_update:
            case R.string.push_info_update:
                return ChannelId.PUSH_INFO_UPDATE_NOTIFICATION_CHANNEL_ID.getId();
            case R.string.home_reco_rec_message:
                return ChannelId.RECORDING_REMINDER_NOTIFICATION_CHANNEL_ID.getId();
            case R.string.wireless_ad_help:
            case R.string.wireless_ad_help_status:
                return ChannelId.WIRELESS_TRANSFER_NOTIFICATION_CHANNEL_ID.getId();

            default:
                return ChannelId.OTHER_NOTIFICATION_CHANNEL_ID.getId();
        }
    }

    /**
     * False for the fixed ids other notifications of the app are posted under (the download
     * progress and result, the transfer notification), so a program notification never replaces
     * one of them.
     */
    public static boolean isValidNotificationId(int id) {
        return id != Notifications.NotificationIds.DOWNLOAD_PROGRESS
                && id != Notifications.NotificationIds.DOWNLOAD_RESULT
                && id != NotificationIds.NOTIFICATION_ID;
    }

    /**
     * @return TRUE if the channel is "Other"
     */
    public static boolean isOtherChannel(int id) {
        // True both for ids explicitly routed to the other channel and for any unknown id, since
        // getChannelId falls back to it.
        return ChannelId.OTHER_NOTIFICATION_CHANNEL_ID.getId().equals(getChannelId(id));
    }

    public void deleteLegacyChannels() {
        // getSystemService may return null; then nothing is deleted.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        for (ChannelId channelId : this.channelIds) {
            // Looks the channel up first so only channels the system actually has are deleted.
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId.getId());
            if (channel == null) {
                continue;
            }
            channelId.toString();
            notificationManager.deleteNotificationChannel(channelId.getId());
        }

    }

    public void createChannels() {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Read once before the loop so every channel in one pass sees the same country result.
        final boolean isJapan = CountryChecks.isJapan();

        // Every constant is visited, but ALARM falls to the default branch with a null channel and
        // is never registered.
        for (ChannelId id : ChannelId.values()) {
            boolean createThisChannel;
            NotificationChannel channel;

            switch (id) {
                case POPULAR_NOTIFICATION_CHANNEL_ID:
                    // The popular, wireless transfer and recording reminder channels are created
                    // only in Japan; the push info and other channels are created everywhere.
                    createThisChannel = isJapan;
                    // The channel object is built and configured even when createThisChannel is
                    // false; it is just not registered below.
                    channel = new NotificationChannel(id.getId(), this.context.getString(R.string.notif_channel_id_popular), NotificationManager.IMPORTANCE_DEFAULT);
                    configureChannel(channel,
                            NotificationManager.IMPORTANCE_DEFAULT,
                            Color.WHITE);
                    break;
                case PUSH_INFO_UPDATE_NOTIFICATION_CHANNEL_ID:
                    createThisChannel = true;
                    channel = new NotificationChannel(id.getId(), this.context.getString(R.string.notif_channel_id_push_info_update), NotificationManager.IMPORTANCE_DEFAULT);
                    configureChannel(channel,
                            NotificationManager.IMPORTANCE_DEFAULT,
                            Color.RED);
                    break;
                case WIRELESS_TRANSFER_NOTIFICATION_CHANNEL_ID:
                    createThisChannel = isJapan;
                    channel = new NotificationChannel(id.getId(), this.context.getString(R.string.notif_channel_id_wireless_transfer), NotificationManager.IMPORTANCE_LOW);
                    configureChannel(channel,
                            NotificationManager.IMPORTANCE_LOW,
                            Color.RED);
                    break;
                case OTHER_NOTIFICATION_CHANNEL_ID:
                    createThisChannel = true;
                    // IMPORTANCE_MIN makes configureChannel turn lights and vibration off for this
                    // channel.
                    channel = new NotificationChannel(id.getId(), this.context.getString(R.string.notif_channel_id_other), NotificationManager.IMPORTANCE_MIN);
                    configureChannel(channel,
                            NotificationManager.IMPORTANCE_MIN,
                            Color.RED);
                    break;
                case RECORDING_REMINDER_NOTIFICATION_CHANNEL_ID:
                    createThisChannel = isJapan;
                    channel = new NotificationChannel(id.getId(), this.context.getString(R.string.notif_channel_recording_reminder), NotificationManager.IMPORTANCE_DEFAULT);
                    configureChannel(channel,
                            NotificationManager.IMPORTANCE_DEFAULT,
                            Color.WHITE);
                    break;
                default:
                    createThisChannel = isJapan;
                    channel = null;
                    break;
            }

            // A null manager, a channel not meant for this country, or the null ALARM channel all
            // skip registration.
            if ((notificationManager != null) && (createThisChannel) && (channel != null)) {
                notificationManager.createNotificationChannel(channel);
            }
        }

    }

    /**
     * Only HIGH and DEFAULT importance turn lights and vibration on; LOW and MIN turn both off.
     * The light color is set either way, so the wireless channel gets red with lights disabled.
     * The importance argument only picks these flags, because the channel's own importance comes
     * from its constructor; callers therefore pass the same value twice.
     */
    public final void configureChannel(@NonNull final NotificationChannel channel,
                                  int importance,
                                  int lightColor) {

        channel.setLightColor(lightColor);

        if ((importance == NotificationManager.IMPORTANCE_HIGH) || (importance == NotificationManager.IMPORTANCE_DEFAULT)) {
            channel.enableLights(true);
            channel.enableVibration(true);
        } else {
            channel.enableLights(false);
            channel.enableVibration(false);
        }

    }
}
