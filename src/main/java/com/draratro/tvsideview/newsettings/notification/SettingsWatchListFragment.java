/*
 * Shows the notification settings list built from R.xml.settings_notifications and keeps each row
 * in step with NotificationSettings. bindItem reads the stored values into a row's checked,
 * enabled, summary and selectable state. It also passes the sound, vibration and LED rows to
 * addHiddenItem when NotificationSettings reports them unsupported. onItemSelected stores the
 * opposite of the row's current checked value, then reloadItems binds every row again so rows that
 * depend on isAllNotificationOn refresh too. The NotificationHelper is created in onCreate and
 * released in onDestroy, and bindItem and onItemSelected use it between those calls.
 */
package com.draratro.tvsideview.newsettings.notification;

import android.content.Context;
import android.os.Bundle;

import com.draratro.tvsideview.newsettings.SettingsTitlableListScreenFragment;
import com.draratro.tvsideview.newsettings.common.SettingsItem;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.notification.NotificationHelper;

public class SettingsWatchListFragment extends SettingsTitlableListScreenFragment {

    /**
     * Row keys compared with SettingsItem.getKey() in both bindItem and onItemSelected; an item
     * whose key matches none of them is left untouched.
     */
    static final String ALL_NOTIFICATION_ONOFF = "all_notification_onoff";

    static final String PROGRAM_ALARM_NOTIFICATION = "program_alarm_notification";

    static final String POPULAR_PROGRAM_NOTIFICATION = "popular_program_notification";

    static final String SOUND = "sound";

    static final String VIBRATION = "vibration";

    static final String LED = "led";

    NotificationSettings notificationSettings;

    NotificationHelper notificationHelper;

    Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notificationSettings = new NotificationSettings(getActivity());

        appContext = getActivity().getApplicationContext();

        notificationHelper = new NotificationHelper(getActivity());
    }

    @Override
    public void onDestroy() {
        // The helper is released before super.onDestroy and this fragment does not create it
        // again, so notificationHelper must not be used after this point.
        notificationHelper.release();

        super.onDestroy();
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_SETTINGS_NOTIFICATIONS;
    }

    @Override
    protected int getItemsResId() {
        return R.xml.settings_notifications;
    }

    @Override
    protected void bindItem(SettingsItem item) {
        // Each key has its own if rather than an else chain; because the keys all differ, at most
        // one block runs for any item.
        if (ALL_NOTIFICATION_ONOFF.equals(item.getKey())) {
            item.setChecked(notificationSettings.isAllNotificationOn());
        }

        if (PROGRAM_ALARM_NOTIFICATION.equals(item.getKey())) {
            // Every dependent row is disabled while isAllNotificationOn returns true and enabled
            // while it returns false.
            item.setEnabled(!notificationSettings.isAllNotificationOn());
            item.setChecked(notificationSettings.isProgramAlarmOn());
        }

        if (POPULAR_PROGRAM_NOTIFICATION.equals(item.getKey())) {
            item.setEnabled(!notificationSettings.isAllNotificationOn());
            // The summary shows the helper's label for the stored popular-program id when that
            // option is on, and the common off string otherwise.
            if (notificationSettings.isPopularProgramOn()) {
                item.setSummary(notificationHelper.getSettingLabel(notificationSettings.getPopularProgramId()));
            } else {
                item.setSummary(getResources().getString(R.string.IDMR_TEXT_COMMON_OFF_STRING));
            }
            // Selectability is set apart from enabled, so the row can be enabled yet not
            // selectable when the helper reports popular notifications as disabled.
            item.setSelectable(!notificationHelper.isPopularNotificationDisabled());
        }

        if (SOUND.equals(item.getKey())) {
            item.setChecked(notificationSettings.isSoundOn());
            item.setEnabled(!notificationSettings.isAllNotificationOn());

            if (!notificationSettings.isSoundSupported()) {
                addHiddenItem(item);
            }
        }

        if (VIBRATION.equals(item.getKey())) {
            item.setChecked(notificationSettings.isVibrationOn());
            item.setEnabled(!notificationSettings.isAllNotificationOn());

            if (!notificationSettings.isVibrationSupported()) {
                addHiddenItem(item);
            }
        }

        if (LED.equals(item.getKey())) {
            item.setChecked(notificationSettings.isLedOn());
            item.setEnabled(!notificationSettings.isAllNotificationOn());

            if (!notificationSettings.isLedSupported()) {
                addHiddenItem(item);
            }
        }
    }

    @Override
    protected void onItemSelected(SettingsItem item) {
        // item.isChecked() still holds the value from the last bind, so storing its negation
        // toggles the setting; for example a checked row stores false.
        if (ALL_NOTIFICATION_ONOFF.equals(item.getKey())) {
            notificationSettings.setAllNotificationOn(!item.isChecked());
        }

        if (PROGRAM_ALARM_NOTIFICATION.equals(item.getKey())) {
            notificationSettings.setProgramAlarmOn(!item.isChecked());
        }

        if (POPULAR_PROGRAM_NOTIFICATION.equals(item.getKey())) {
            // No setting is written here for this row; only a PopularProgramListener is registered
            // on the helper.
            notificationHelper.setOnStateChangeListener(new PopularProgramListener(this));
        }

        if (SOUND.equals(item.getKey())) {
            notificationSettings.setSoundOn(!item.isChecked());
        }

        if (VIBRATION.equals(item.getKey())) {
            notificationSettings.setVibrationOn(!item.isChecked());
        }

        if (LED.equals(item.getKey())) {
            notificationSettings.setLedOn(!item.isChecked());
        }

        // Rebinds every row after the write so checked, summary and enabled states reflect the new
        // values; for example changing the master row flips the enabled flag of the five dependent
        // rows.
        reloadItems();
    }
}
