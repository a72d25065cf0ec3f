package com.draratro.tvsideview.functions.settings.notification;

import android.content.Context;

import watchlist.WatchListPrefs;

/**
 * The notification settings (the watch-list settings' store) with the switches of the nearby
 * notifications, which are on unless turned off.
 */
public class NotificationSettings extends WatchListPrefs {

    static final String KEY_NEARBY_MOST_VIEWED = "nearby_most_viewed_notification";

    static final String KEY_NEARBY_REMOTE = "nearby_remote_notification";

    public NotificationSettings(Context context) {
        super(context);
    }

    public boolean isNotificationEnabled() {
        return isAllNotificationEnabled();
    }

    public boolean isMostViewedNotificationEnabled() {
        return getBooleanPref(KEY_NEARBY_MOST_VIEWED, true);
    }

    public boolean isRemoteNotificationEnabled() {
        return getBooleanPref(KEY_NEARBY_REMOTE, true);
    }
}
