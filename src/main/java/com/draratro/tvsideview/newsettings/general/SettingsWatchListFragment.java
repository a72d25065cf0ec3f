/*
 * Notification settings screen built from the settings_watchlist resource and backed by a
 * NotificationSettings created in onCreate. A master on/off item controls the sound, vibration and
 * LED items. Each sub-item is checked from its stored value, disabled while notifications are off,
 * and removed when the device lacks support for it. Selecting an item writes the inverse of its
 * shown state and immediately reloads the list.
 */
package com.draratro.tvsideview.newsettings.general;

import android.os.Bundle;

import com.draratro.tvsideview.newsettings.NewSettingsScreenFragment;
import com.draratro.tvsideview.newsettings.common.SettingsItem;
import com.draratro.tvsideview.phone.R;

public class SettingsWatchListFragment extends NewSettingsScreenFragment {
    /**
     * Keys compared with SettingsItem.getKey() to identify each row.
     */
    static final String KEY_NOTIFY_ON_OFF = "notifyonoff";
    static final String KEY_SOUND = "sound";
    static final String KEY_VIBRATION = "vibration";
    static final String KEY_LED = "led";

    NotificationSettings notifications;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before the first reloadItems in onResume calls prepareItem, which
        // depends on it.
        notifications = new NotificationSettings(this.getActivity());
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_ALARM_SETTINGS;
    }

    @Override
    protected int getXmlResId() {
        return R.xml.settings_watchlist;
    }

    @Override
    protected void prepareItem(SettingsItem item) {
        // Calling equals on the constant means an item with a null key simply matches nothing.
        if (KEY_NOTIFY_ON_OFF.equals(item.getKey())) {
            item.setChecked(notifications.isNotifyEnabled());
        }
        if (KEY_SOUND.equals(item.getKey())) {
            item.setChecked(notifications.isSoundEnabled());
            item.setDisabled(!notifications.isNotifyEnabled());
            // Removal wins over state: an unsupported item is dropped even though its checked and
            // disabled states were already set.
            if (!notifications.isSoundSupported()) {
                markForRemoval(item);
            }
        }
        if (KEY_VIBRATION.equals(item.getKey())) {
            item.setChecked(notifications.isVibrationEnabled());
            item.setDisabled(!notifications.isNotifyEnabled());
            if (!notifications.isVibrationSupported()) {
                markForRemoval(item);
            }
        }
        if (KEY_LED.equals(item.getKey())) {
            item.setChecked(notifications.isLedEnabled());
            item.setDisabled(notifications.isNotifyEnabled() ? false : true);
            if (!notifications.isLedSupported()) {
                markForRemoval(item);
            }
        }
    }

    @Override
    protected void onItemSelected(SettingsItem item) {
        if (KEY_NOTIFY_ON_OFF.equals(item.getKey())) {
            notifications.setNotifyEnabled(!item.isChecked());
        }
        if (KEY_SOUND.equals(item.getKey())) {
            notifications.setSoundEnabled(!item.isChecked());
        }
        if (KEY_VIBRATION.equals(item.getKey())) {
            notifications.setVibrationEnabled(!item.isChecked());
        }
        if (KEY_LED.equals(item.getKey())) {
            notifications.setLedEnabled(!item.isChecked());
        }
        // Reloads after every selection, even for unmatched keys, so the dependent disabled states
        // follow the master switch.
        reloadItems();
    }
}
