/*
 * Debug settings list screen in which every item is identified by its link url. updateItem turns
 * each known url into a subtitle or a check state read from debug preferences, app preferences,
 * the version store, the ignored-device list or the promotion log. onItemSelected runs the
 * matching action or opens a dialog, then calls reloadItems. onCreate creates the helpers and
 * choice arrays that both methods use, and onDestroy cancels the version store's download. The
 * promotion dialog reads the key and label lists that updateItem builds for the promotion item.
 */
package app.settings2;

import com.draratro.tvsideview.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import app.settings.ListSettingsFragment;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.preference.DebugPreferences;
import com.draratro.tvsideview.common.preference.PreferencesStorage;
import com.draratro.tvsideview.functions.CoachMarksHelper;
import com.draratro.tvsideview.util.ToastUtil;

import ui.widgets.ListItem;
import app.update.InformationConfig;
import devicedialog.IgnoredDeviceStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DebugSettingsFragment extends ListSettingsFragment {
    /**
     * These keys are compared with ListItem.getLinkUrl in separate if statements rather than
     * else-if. An item whose url matches none of them is left unchanged.
     */
    public final String newXperiaKey = "is_new_xperia";
    public final String adLogKey = "show_ad_log";
    public final String eulaKey = "eula_pp";
    public final String infoKey = "info";
    public final String deviceKey = "device";
    public final String promotionKey = "promotion";
    public final String coachMarkKey = "coachmark";
    public final String recordingReminderCoachKey = "coachmark_recording_reminder";
    public final String recordingReminderKey = "recording_reminder_criteria";

    /**
     * Loaded in onCreate. Both dialog methods return early while their array is still null.
     */
    public String[] newXperiaChoices;
    public String[] eulaChoices;
    public CoachMarksHelper coachMarks;
    public InformationConfig versionStore;
    public IgnoredDeviceStore ignoreList;
    public AppPreferences state;
    /**
     * Parallel lists: label i describes key i, and one extra final label stands for "all". Only
     * updatePromotionList fills them.
     */
    public List<String> promotionKeys;
    public List<String> promotionLabels;

    @Override
    public String getFragmentTag() {
        return "settings_content_debug";
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_preference_title_debug_setting;
    }

    @Override
    public int getListKey() {
        return R.xml.settings_debug;
    }

    @Override
    public void updateItem(ListItem item) {
        DebugPreferences prefs = DebugPreferences.getInstance(getActivity());
        if (newXperiaKey.equals(item.getLinkUrl()) && newXperiaChoices != null) {
            // toChoiceIndex yields 0, 1 or 2, so the string array loaded into newXperiaChoices
            // must hold at least three entries.
            int index = toChoiceIndex(prefs.getIsNewXperia());
            item.setSubtitle(newXperiaChoices[index]);
        }
        if (adLogKey.equals(item.getLinkUrl())) {
            item.setChecked(prefs.isShowAdLog());
        }
        if (eulaKey.equals(item.getLinkUrl())) {
            // Reads state, which onCreate assigns, so this method depends on onCreate having run
            // first.
            item.setSubtitle(String.format("[現在の更新日] EULA:%d, PP:%d", state.getEulaUpdateDate(), state.getPpUpdateDate()));
        }
        if (infoKey.equals(item.getLinkUrl())) {
            item.setSubtitle(String.format("[現在のバージョン] %d", versionStore.loadCurrentVersion()));
        }
        if (deviceKey.equals(item.getLinkUrl())) {
            item.setSubtitle(String.format("[無視リストの数] %d", ignoreList.getIgnoredDevices().size()));
        }
        if (promotionKey.equals(item.getLinkUrl())) {
            HashMap<String, Pair<Date, Integer>> log = new PreferencesStorage(state.preferences).getPromotionDialogInfo();
            // A null log is shown as a count of 0, not treated as an error.
            item.setSubtitle(String.format("[ダイアログの数] %d", log == null ? 0 : log.size()));
            // Rebuilds the promotion lists on every refresh of this item, so the dialog always
            // lists the log as it was last displayed.
            updatePromotionList(log);
        }
        if (coachMarkKey.equals(item.getLinkUrl())) {
            item.setChecked(coachMarks.isCoachMarkShown(CoachMarksHelper.CoachMarkType.EPG_TUNE_CHANNEL_GUIDE));
        }
        if (recordingReminderKey.equals(item.getLinkUrl())) {
            item.setChecked(prefs.isIgnoreRecordingReminderCriteria());
        }
    }

    @Override
    public void onItemSelected(ListItem item) {
        if (newXperiaKey.equals(item.getLinkUrl())) {
            showNewXperiaDialog(getActivity(), item);
        }
        if (adLogKey.equals(item.getLinkUrl())) {
            // Stores the inverse of the check mark currently shown, which toggles the setting.
            DebugPreferences.getInstance(getActivity()).setShowAdLog(!item.isChecked());
        }
        if (eulaKey.equals(item.getLinkUrl())) {
            showEulaDialog(getActivity(), item);
        }
        if (infoKey.equals(item.getLinkUrl())) {
            // Resets both the stored current version and the last access time to 0.
            InformationConfig.saveCurrentVersion(0L);
            InformationConfig.saveLastAccessTime(0L);
        }
        if (deviceKey.equals(item.getLinkUrl())) {
            ignoreList.clear3();
        }
        if (promotionKey.equals(item.getLinkUrl())) {
            showPromotionDialog(getActivity());
        }
        if (coachMarkKey.equals(item.getLinkUrl())) {
            // A checked item means the coach mark counts as shown, so selecting it resets the
            // mark. Selecting an unchecked item marks it as shown.
            if (item.isChecked()) {
                coachMarks.resetCoachMark(CoachMarksHelper.CoachMarkType.EPG_TUNE_CHANNEL_GUIDE);
            } else {
                coachMarks.setCoachMarkShown(CoachMarksHelper.CoachMarkType.EPG_TUNE_CHANNEL_GUIDE);
            }
        }
        if (recordingReminderCoachKey.equals(item.getLinkUrl())) {
            // Writes the two flags straight into the shared preferences. apply() commits them
            // asynchronously.
            SharedPreferences.Editor editor = AppConfig.sSharedPreferences.edit();
            editor.putBoolean("last_season_coach_flag", false);
            editor.putBoolean("recording_reminder_notification_flag", true);
            editor.apply();
            ToastUtil.showToast(getActivity(), R.string.msg_toast_set_recording_reminder_coach_mark, Toast.LENGTH_LONG);
        }
        if (recordingReminderKey.equals(item.getLinkUrl())) {
            DebugPreferences.getInstance(getActivity()).setIgnoreRecordingReminderCriteria(!item.isChecked());
        }
        // Runs after every selection, even when no key matched, and before any dialog opened above
        // has been answered. The dialogs therefore call reloadItems again themselves.
        reloadItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newXperiaChoices = getResources().getStringArray(R.array.debug_ad_log_choices);
        eulaChoices = getResources().getStringArray(R.array.debug_eula_choices);
        coachMarks = new CoachMarksHelper(getActivity());
        versionStore = new InformationConfig(getActivity());
        ignoreList = new IgnoredDeviceStore(getActivity());
        // The cast requires the application context to be a TvSideViewApplication.
        state = ((TvSideViewApplication) getActivity().getApplicationContext()).getPreferences();
    }

    @Override
    public void onDestroy() {
        // The null check lets onDestroy run safely even if onCreate never assigned versionStore.
        // Nulling the field afterwards drops the reference.
        if (versionStore != null) {
            versionStore.cancelDownload();
            versionStore = null;
        }
        super.onDestroy();
    }

    // 0: not set, 1: true, 2: false
    public final int toChoiceIndex(Boolean state) {
        if (state == null) {
            return 0;
        }
        return state ? 1 : 2;
    }

    /**
     * The reverse of toChoiceIndex: 1 stores true, 2 stores false and 0 clears the value. Any
     * other index changes nothing.
     */
    public final void applyAdLogMode(int index) {
        DebugPreferences prefs = DebugPreferences.getInstance(getActivity());
        switch (index) {
            case 1:
                prefs.setIsNewXperia(true);
                break;
            case 2:
                prefs.setIsNewXperia(false);
                break;
            case 0:
                prefs.clearIsNewXperia();
            default:
                break;
        }
    }

    public final void updatePromotionList(HashMap<String, Pair<Date, Integer>> log) {
        // Fresh lists are assigned on every call, so a null or empty log leaves both lists empty
        // rather than stale.
        promotionKeys = new ArrayList<>();
        promotionLabels = new ArrayList<>();
        if (log == null || log.isEmpty()) {
            return;
        }
        DateFormat df = new SimpleDateFormat("yyyy年MM月dd日HH時mm分", Locale.JAPAN);
        // Entries with a null value are skipped for both lists, which keeps keys and labels
        // aligned. Their order follows HashMap iteration and is not fixed.
        for (Map.Entry<String, Pair<Date, Integer>> elem : log.entrySet()) {
            String key = elem.getKey();
            Pair<Date, Integer> value = elem.getValue();
            if (value == null) {
                continue;
            }
            promotionKeys.add(key);
            // Each label shows the key, the date from the pair's first value and the count from
            // its second. A log with two entries gives two keys and, after the step below, three
            // labels.
            promotionLabels.add(String.format("[%s] %s, %s回", key, df.format(value.first), value.second));
        }
        if (!promotionLabels.isEmpty()) {
            // The catch-all label is added only when at least one real entry exists.
            promotionLabels.add("すべて");
        }
    }

    public final void showEulaDialog(Context context, final ListItem item) {
        if (eulaChoices == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.menu_preference_title_debug_update_date_store);
        builder.setItems(eulaChoices, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Position 0 resets the EULA, 1 resets the PP and 2 resets both; any other
                // position resets nothing. The reload and the toast follow every choice.
                switch (id) {
                    case 0:
                        state.setEulaAgreed(false);
                        state.setEulaUpdateDate(0);
                        break;
                    case 1:
                        state.setPpAgreed(false);
                        state.setPpUpdateDate(0);
                        break;
                    case 2:
                        state.setEulaAgreed(false);
                        state.setEulaUpdateDate(0);
                        state.setPpAgreed(false);
                        state.setPpUpdateDate(0);
                        break;
                    default:
                        break;
                }
                reloadItems();
                ToastUtil.showToast(getActivity(), R.string.msg_toast_reset_eula_pp_last_update_date, Toast.LENGTH_LONG);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel_label, null);
        builder.show();
    }

    public final void showNewXperiaDialog(Context context, final ListItem item) {
        if (newXperiaChoices == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.menu_preference_title_debug_ad_log);
        Boolean current = DebugPreferences.getInstance(getActivity()).getIsNewXperia();
        // Preselects the position that matches the stored value, so the current setting appears
        // checked.
        int checked = toChoiceIndex(current);
        builder.setSingleChoiceItems(newXperiaChoices, checked, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The clicked position is stored at once, shown as the subtitle and then the
                // dialog is closed, with no separate confirm step.
                applyAdLogMode(id);
                item.setSubtitle(newXperiaChoices[id]);
                reloadItems();
                dialog.dismiss();
                ToastUtil.showToast(getActivity(), R.string.msg_toast_apply_ad_log, Toast.LENGTH_LONG);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel_label, null);
        builder.show();
    }

    public final void showPromotionDialog(Context context) {
        // With no labels there is nothing to remove, so no dialog is shown.
        if (promotionLabels.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.menu_preference_title_debug_promotion);
        builder.setItems(promotionLabels.toArray(new String[0]), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // the last entry removes all logged dialogs
                if (promotionKeys.size() > id) {
                    // With two keys there are three labels. Positions 0 and 1 remove their own
                    // entry, while position 2, the appended label, is not below the key count and
                    // clears the whole log.
                    new PreferencesStorage(state.preferences).removePromotionEntry(promotionKeys.get(id));
                } else {
                    new PreferencesStorage(state.preferences).clearPromotionDialogInfo();
                }
                reloadItems();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel_label, null);
        builder.show();
    }
}
