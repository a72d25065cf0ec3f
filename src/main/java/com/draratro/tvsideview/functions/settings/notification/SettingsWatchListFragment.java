/*
 * Shows the notification settings as checkable items and keeps them in step with
 * NotificationSettings, push notifications and nearby notifications. onCreate builds the settings
 * object, the helper and the application context that prepareItem and onItemSelected both use, and
 * onDestroy releases the helper. prepareItem fills each item from its stored value, grays out
 * every other item while the all-notifications switch is off, and hides items the device or region
 * does not support. onItemSelected stores the opposite of the item's checked state, runs the side
 * effects for that key, then reloads the list while keeping the scroll position.
 */
package com.draratro.tvsideview.functions.settings.notification;

import android.content.Context;
import android.os.Bundle;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.epg.util.EpgUtil;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.functions.nearby.NearbyChecker;
import com.draratro.tvsideview.functions.nearby.NearbyNotifier;
import com.draratro.tvsideview.functions.pushnotification.PushNotifier;
import com.draratro.tvsideview.functions.settings.SettingsTitlableListScreenFragment;
import com.draratro.tvsideview.functions.settings.item.SettingsItem;
import com.draratro.tvsideview.util.notification.NotificationHelper;

/** Settings screen for notifications **/
public class SettingsWatchListFragment extends SettingsTitlableListScreenFragment {

    /**
     * Item keys matched in prepareItem and onItemSelected; this first one is the master switch
     * that grays out all the others.
     */
    static final String KEY_ALL_NOTIFICATION = "all_notification_onoff";
    static final String KEY_PROGRAM_ALARM = "program_alarm_notification";
    static final String KEY_POPULAR_PROGRAM = "popular_program_notification";

    static final String KEY_PUSH_NEWS = "push_news";
    static final String KEY_PUSH_INFO = "push_info";
    static final String KEY_SOUND = "sound";
    static final String KEY_VIBRATION = "vibration";
    static final String KEY_LED = "led";
    static final String KEY_NEARBY_MOST_VIEWED = "nearby_most_viewed_notification";
    static final String KEY_NEARBY_REMOTE = "nearby_remote_notification";

    NotificationSettings notificationSettings;
    NotificationHelper notificationHelper;
    /**
     * Application context, so the fragment does not hold on to the activity; it is null until
     * onCreate runs.
     */
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three fields are set here and used later without null checks, so prepareItem and
        // onItemSelected depend on onCreate having run.
        notificationSettings = new NotificationSettings(getActivity());
        context = getActivity().getApplicationContext();
        notificationHelper = new NotificationHelper(getActivity());
    }

    @Override
    public void onDestroy() {
        // Releases the helper created in onCreate, and only that one. prepareItem uses this same
        // helper.
        notificationHelper.release();
        super.onDestroy();
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_SETTINGS_NOTIFICATIONS;
    }

    @Override
    public String getContentTag() {
        return "settings_content_watchlist";
    }

    @Override
    protected int getListId() {
        return com.draratro.tvsideview.phone.R.xml.settings_notifications;
    }

    @Override
    protected void prepareItem(SettingsItem item) {

        if(KEY_ALL_NOTIFICATION.equals(item.getKey())){
            item.setChecked(notificationSettings.isAllNotificationEnabled());
        }

        if(KEY_PROGRAM_ALARM.equals(item.getKey())){
            // Grayed out while the master switch is off, but it still shows its own stored value.
            item.setGrayedOut(!notificationSettings.isAllNotificationEnabled());
            item.setChecked(notificationSettings.isProgramAlarmEnabled());

            // Hidden when EPG data is unavailable or the region is restricted.
            if(!EpgUtil.isEpgAvailable(context) || RegionUtils.isRestrictedRegion()){
                addHiddenItem(item);
            }
        }

        if(KEY_POPULAR_PROGRAM.equals(item.getKey())){
            item.setGrayedOut(!notificationSettings.isAllNotificationEnabled());

            // The summary shows the chosen time when the setting is enabled, and the localized off
            // text otherwise.
            if (notificationSettings.isPopularProgramEnabled()) {
                item.setSummary(notificationHelper.formatTime(notificationSettings.getPopularProgramTime()));
            }
            else {
                item.setSummary(getResources().getString(R.string.IDMR_TEXT_COMMON_OFF_STRING));
            }

            // The prime-time description is set only while the helper reports that no time has
            // been chosen.
            if (notificationHelper.isTimeSet() == false) {
                item.setDescription(getResources().getString(R.string.IDMR_TEXT_TODAY_PRIME_TIME));
            }

            item.setDisabled(!notificationHelper.isAvailable());
        }

        if(KEY_NEARBY_MOST_VIEWED.equals(item.getKey())){
            item.setChecked(notificationSettings.isNearbyMostViewedEnabled());
            item.setGrayedOut(!notificationSettings.isAllNotificationEnabled());
            // Hidden if the settings report it unsupported or nearby checking is unavailable; the
            // remote item below depends only on the second condition.
            if ( !notificationSettings.isNearbyMostViewedSupported() || !NearbyChecker.isAvailable(context)) {
                addHiddenItem(item);
            }
        }

        if(KEY_NEARBY_REMOTE.equals(item.getKey())){
            item.setChecked(notificationSettings.isNearbyRemoteEnabled());
            item.setGrayedOut(!notificationSettings.isAllNotificationEnabled());
            if ( !NearbyChecker.isAvailable(context) )
                addHiddenItem(item);
        }

        if(KEY_PUSH_NEWS.equals(item.getKey())) {
            item.setChecked(notificationSettings.isPushNewsEnabled());
            item.setGrayedOut(!notificationSettings.isAllNotificationEnabled());
        }

        if (KEY_PUSH_INFO.equals(item.getKey())) {
            item.setChecked(notificationSettings.isPushInfoEnabled());
            item.setGrayedOut(!notificationSettings.isAllNotificationEnabled());
        }

        if (KEY_SOUND.equals(item.getKey())) {
            item.setChecked(notificationSettings.isSoundEnabled());
            item.setGrayedOut(!notificationSettings.isAllNotificationEnabled());
            // Sound, vibration and LED are each hidden when NotificationSettings reports no
            // support for them.
            if (!notificationSettings.isSoundSupported()) {
                addHiddenItem(item);
            }
        }

        if (KEY_VIBRATION.equals(item.getKey())) {
            item.setChecked(notificationSettings.isVibrationEnabled());
            item.setGrayedOut(!notificationSettings.isAllNotificationEnabled());
            if (!notificationSettings.isVibrationSupported()) {
                addHiddenItem(item);
            }
        }

        if (KEY_LED.equals(item.getKey())) {
            item.setChecked(notificationSettings.isLedEnabled());
            item.setGrayedOut(!notificationSettings.isAllNotificationEnabled());
            if (!notificationSettings.isLedSupported()) {
                addHiddenItem(item);
            }
        }
    }

    @Override
    protected void onItemSelected(SettingsItem item) {

        if(KEY_ALL_NOTIFICATION.equals(item.getKey())){
            // The new value is stored first so the log call reads it. Example: turning off an
            // enabled master switch logs false as the flag, whatever the popular program setting
            // is.
            notificationSettings.setAllNotificationEnabled(!item.isChecked());
            removeHiddenItems();
            // Push delivery follows the master switch value that was just stored.
            setPushEnabled(!item.isChecked());
        }

        if(KEY_PROGRAM_ALARM.equals(item.getKey())){
            notificationSettings.setProgramAlarmEnabled(!item.isChecked());
        }

        if(KEY_POPULAR_PROGRAM.equals(item.getKey())){
            // Nothing is stored here; the listener receives this fragment, and the list still
            // reloads below.
            notificationHelper.showTimeSelector(new PopularProgramListener(this));
        }

        if (KEY_NEARBY_MOST_VIEWED.equals(item.getKey())) {
            // Same as !item.isChecked(); any pending notification is cancelled before the setting
            // is turned off.
            boolean isEnabled = (item.isChecked() ? false : true);
            if (!isEnabled && context != null) {
                NearbyNotifier.cancelMostViewedNotification(context);
            }
            notificationSettings.setNearbyMostViewedEnabled(isEnabled);
        }

        if (KEY_NEARBY_REMOTE.equals(item.getKey())) {
            boolean isEnabled = (item.isChecked() ? false : true);
            if (!isEnabled && context != null) {
                NearbyNotifier.cancelRemoteNotification(context);
            }
            notificationSettings.setNearbyRemoteEnabled(isEnabled);
        }

        if(KEY_PUSH_NEWS.equals(item.getKey())){
            notificationSettings.setPushNewsEnabled(!item.isChecked());
            // After the write, sends the updated settings on to PushNotifier.
            bindAdapter();
        }

        if (KEY_PUSH_INFO.equals(item.getKey())) {
            notificationSettings.setPushInfoEnabled(!item.isChecked());
            bindAdapter();
        }

        if (KEY_SOUND.equals(item.getKey())) {
            notificationSettings.setSoundEnabled(!item.isChecked());
        }

        if (KEY_VIBRATION.equals(item.getKey())) {
            notificationSettings.setVibrationEnabled(!item.isChecked());
        }

        if (KEY_LED.equals(item.getKey())) {
            notificationSettings.setLedEnabled(!item.isChecked());
        }
        // Saves the first visible row and its pixel offset. getChildAt(0) must not be null, so at
        // least one row has to be on screen.
        int i = listView.getFirstVisiblePosition();
        int top = listView.getChildAt(0).getTop();
        
        // Keep the scroll position across the reload.
        reload();
        listView.setSelectionFromTop(i, top);
    }

    /**
     * Sends an allnotification execute log whose flag is true only when both the popular program
     * setting and all notifications are on, along with the popular program time; the application
     * context must be a TvSideView.
     */
    private void removeHiddenItems() {
        ((TvSideView) context.getApplicationContext()).getActivityLogger().sendExecuteLog(
                ExecuteType.allnotification, notificationSettings.isPopularProgramEnabled() && notificationSettings.isAllNotificationEnabled(), notificationSettings.getPopularProgramTime());
    }

    private void setPushEnabled(boolean isEnabled) {
        PushNotifier pn = PushNotifier.getInstance();
        // init runs before setEnabled on every call and is given the application context.
        pn.init(context);
        pn.setEnabled(isEnabled);
    }

    private void bindAdapter() {
        PushNotifier pn = PushNotifier.getInstance();
        // Uses the same init-then-act order as setPushEnabled, but asks for a settings update
        // instead of a change of state.
        pn.init(context);
        pn.updateSettings();
    }

}
