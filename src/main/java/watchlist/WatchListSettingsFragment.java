/*
 * Shows the watch-list notification settings as a list whose rows are matched by their link URL
 * against the four KEY_ constants. updateItem sets each row's checked state, disabled state,
 * subtitle and divider from WatchListPrefs, the popular-program notifier and the
 * recording-reminder manager. onItemSelected either flips a stored toggle or opens a dialog whose
 * click reloads the list, then reloads the list itself while keeping the scroll position. The
 * helpers are created in onCreate, so both list callbacks depend on it having run first.
 */
package watchlist;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import app.epg.toppicks.TopPicksUpdater;
import app.settings.ListSettingsFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.util.notification.PopularProgramNotifier;
import com.draratro.tvsideview.util.notification.RecordingReminderManager;

import ui.widgets.ListItem;

public class WatchListSettingsFragment extends ListSettingsFragment {

    /**
     * Compared against ListItem.getLinkUrl() to identify rows; a row whose link matches none of
     * the four gets no update and no action.
     */
    public static final String KEY_ALL_NOTIFICATION_ONOFF = "all_notification_onoff";

    public static final String KEY_POPULAR_PROGRAM_NOTIFICATION = "popular_program_notification";

    public static final String KEY_RECORDING_REMINDER_NOTIFICATION = "recording_reminder_notification";

    public static final String KEY_PUSH_INFO = "push_info";

    private PopularProgramNotifier popularNotification;

    private RecordingReminderManager recordingReminder;

    private WatchListPrefs prefs;
    private Context appContext;

    @Override
    public String getFragmentTag() {
        return "settings_content_watchlist";
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_NOTIFICATION_SETTINGS_TITLE;
    }

    @Override
    public int getListKey() {
        // The rows are parsed as XML (ListItemXmlParser), so the list is an xml resource.
        return R.xml.settings_content_noti_list;
    }

    @Override
    public void updateItem(ListItem item) {
        // These are separate ifs rather than else-if, but a row has one link URL, so at most one
        // branch runs.
        if (KEY_ALL_NOTIFICATION_ONOFF.equals(item.getLinkUrl())) {
            item.setChecked(prefs.isAllNotificationEnabled());
        }

        if (KEY_POPULAR_PROGRAM_NOTIFICATION.equals(item.getLinkUrl())) {
            // When the master switch is off the three dependent rows are shown disabled, while
            // their own stored settings stay as they were.
            item.setDisabled(!prefs.isAllNotificationEnabled());

            if (prefs.isPopularProgramNotificationEnabled()) {
                // Shows the stored time formatted by the notifier (1130 when never set) only while
                // this notification is on; otherwise the off text.
                item.setSubtitle(popularNotification.formatMinutes(prefs.getPopularProgramNotificationTime()));
            } else {
                item.setSubtitle(getResources().getString(R.string.IDMR_TEXT_NOTIFICATION_OFF));
            }
            item.setDividerVisible(!popularNotification.isNotificationAllowed());
        }

        if (KEY_RECORDING_REMINDER_NOTIFICATION.equals(item.getLinkUrl())) {
            item.setDisabled(!prefs.isAllNotificationEnabled());

            if (prefs.isRecordingReminderNotificationEnabled()) {
                item.setSubtitle(recordingReminder.formatTimeOfDay(prefs.getRecordingReminderNotificationTime()));
            } else {
                item.setSubtitle(getResources().getString(R.string.IDMR_TEXT_NOTIFICATION_OFF));
            }
            item.setDividerVisible(!TopPicksUpdater.isRecordingReminderAvailable());
        }

        if (KEY_PUSH_INFO.equals(item.getLinkUrl())) {
            item.setChecked(prefs.isPushInfoEnabled());
            item.setDisabled(!prefs.isAllNotificationEnabled());
        }
    }

    @Override
    public void onItemSelected(ListItem item) {

        if (KEY_ALL_NOTIFICATION_ONOFF.equals(item.getLinkUrl())) {
            // item.isChecked() still holds the state from before the tap, so storing its inverse
            // flips the setting; for example a checked row stores false.
            prefs.setAllNotificationEnabled(!item.isChecked());

            // Runs after the store so the report sees the new master value.
            notifyAllNotificationChanged();
        }

        if (KEY_POPULAR_PROGRAM_NOTIFICATION.equals(item.getLinkUrl())) {
            // The listener only reloads the rows, so the subtitle picks up whatever time the
            // dialog stored.
            popularNotification.showModificationDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reloadItems();
                }
            });
        }

        if (KEY_RECORDING_REMINDER_NOTIFICATION.equals(item.getLinkUrl())) {
            recordingReminder.showReminderSettings(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reloadItems();
                }
            });
        }

        if (KEY_PUSH_INFO.equals(item.getLinkUrl())) {
            prefs.setPushInfoEnabled(!item.isChecked());
        }

        // Keep the scroll position across the reload
        int index = listView.getFirstVisiblePosition();
        // getChildAt(0) is the first visible row view; its top offset is in pixels and is negative
        // when that row is partly scrolled off.
        int top = listView.getChildAt(0).getTop();

        // Runs for every selected row, including one that just opened a dialog, so that list
        // refreshes now and again when the dialog is clicked.
        reloadItems();

        listView.setSelectionFromTop(index, top);
    }

    /**
     * Reports the effective popular-program state, true only when both that setting and the master
     * switch are on, together with its stored time.
     */
    private void notifyAllNotificationChanged() {
        ((TvSideView) appContext.getApplicationContext()).getActivityLog().reportPopularNotification(
                ExecuteType.allnotification, prefs.isPopularProgramNotificationEnabled() && prefs.isAllNotificationEnabled(), prefs.getPopularProgramNotificationTime());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null activity here would make WatchListPrefs throw NullPointerException.
        prefs = new WatchListPrefs(getActivity());
        appContext = getActivity().getApplicationContext();
        popularNotification = new PopularProgramNotifier(getActivity());
        recordingReminder = RecordingReminderManager.getInstance(getActivity());
    }

    @Override
    public void onDestroy() {
        // Closes any dialog the notifier still shows before the fragment is torn down.
        popularNotification.dismissDialogs();
        super.onDestroy();
    }
}
