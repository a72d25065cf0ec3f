/*
 * Settings list for transferred content. One row picks internal or SD-card storage through a
 * single-choice dialog, and another toggles a resolution option. The storage row shows its current
 * choice from StorageDirectories, while choices and toggles are written to AppPreferences from the
 * hosting activity's application. When those preferences can't be obtained, reads fall back to
 * unchecked and writes are skipped. After each change reloadItems rebuilds the rows and drops the
 * resolution row when TelvaLinUtil reports no transferable device.
 */
package app.settings.transfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.settings.ListSettingsFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;

import app.content2.StorageDirectories;

import ui.widgets.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * コンテンツファイル転送設定画面
 */
public class TelvaLinSettingsFragment extends ListSettingsFragment {

    public static final String TAG = "a";

    public static final String KEY_STORAGE_DIR = "transferred_content_storage_dir";
    public static final String KEY_RESOLUTION = "transferred_content_resolution";

    /**
     * A position in this list is the index saved as the storage dir index and the index
     * getStorageDirIndex returns. Internal storage must therefore stay at 0 and the SD card at 1.
     */
    public static final List<Integer> CHOICE_IDS =
            Collections.unmodifiableList(Arrays.asList(
                    R.string.storage_internal,
                    R.string.storage_sd_card
            ));

    @Override
    public String getFragmentTag() {
        return "settings_content_wireless_transfer";
    }

    @Override
    public int getTitleResId() {
        return R.string.storage_settings_title;
    }

    @Override
    public int getListKey() {
        return R.xml.telva_lin_settings_fragment_xml1;
    }

    /**
     * Rows are matched by their link URL. The storage row's subtitle is the label at the current
     * index; for example, index 1 shows the storage_sd_card string. The resolution row shows
     * unchecked when no preferences are available.
     */
    @Override
    public void updateItem(ListItem aItem) {
        if (aItem.getLinkUrl().equals(KEY_STORAGE_DIR)) {
            aItem.setSubtitle(getChoiceLabels().get(getStorageDirIndex()));
            aItem.setDisabled(false);
        }
        if (aItem.getLinkUrl().equals(KEY_RESOLUTION)) {
            AppPreferences prefs = getSettings(getActivity());
            if(prefs == null) {
                aItem.setChecked(false);
                return;
            }
            aItem.setChecked(prefs.isTransferResolutionEnabled());
        }

    }

    /**
     * The resolution row is toggled by storing the inverse of its current check state. The list is
     * then reloaded so updateItem shows the stored value. With no preferences, nothing is written
     * and nothing is reloaded.
     */
    @Override
    public void onItemSelected(final ListItem item) {
        if (item.getLinkUrl().equals(KEY_STORAGE_DIR)) {
            showStorageDirDialog();
        }
        if (item.getLinkUrl().equals(KEY_RESOLUTION)) {
            boolean newValue = !item.isChecked();
            AppPreferences prefs = getSettings(getActivity());
            if (prefs != null) {
                prefs.setTransferResolutionEnabled(newValue);
            } else {
                return;
            }
            reloadItems();
        }
    }

    /**
     * The base class rebuilds the items first. The resolution row is then removed only when no
     * device can take transfers.
     */
    @Override
    public void reloadItems() {
        super.reloadItems();
        if (TelvaLinUtil.hasTransferableDevice(getActivity())) {
            return;
        }
        for(ListItem item : items) {
            if(item.getLinkUrl().equals(KEY_RESOLUTION)) {
                items.remove(item);
                adapter.notifyDataSetChanged();
                // Stopping right after the removal keeps the loop from advancing over the list it
                // has just changed.
                break;
            }
        }
    }

    // 1: SDカード, 0: 内部ストレージ
    public final int getStorageDirIndex() {
        return StorageDirectories.getInstance().isSdCardSelected(getActivity()) ? 1 : 0;
    }

    public List<Integer> getChoiceIds() {
        return CHOICE_IDS;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Labels are built fresh from the string resources in CHOICE_IDS order, so label i always
     * matches choice id i.
     */
    public List<String> getChoiceLabels() {
        List<String> labels = new ArrayList<String>(CHOICE_IDS.size());
        for (Integer id : getChoiceIds()) {
            labels.add(getString(id));
        }
        return labels;
    }

    /**
     * Opens a single-choice dialog preselected at the current storage index. Tapping an entry
     * saves it at once; there is no confirm button, only cancel.
     */
    public void showStorageDirDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.storage_select_title)
                .setSingleChoiceItems(getChoiceLabels().toArray(new String[getChoiceIds().size()]),
                        getStorageDirIndex(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking the SD card while it is unavailable shows a warning
                                // dialog on top, but the choice is still saved below.
                                if ((getChoiceIds().get(which)).equals(R.string.storage_sd_card)) {
                                    if (!StorageDirectories.getInstance().isStorageAvailable(getActivity(), which)) {
                                        new AlertDialog.Builder(getActivity())
                                            .setMessage(R.string.storage_unavailable)
                                            .setPositiveButton(R.string.dialog_ok_label, null)
                                            .create()
                                            .show();
                                    }
                                }
                                // If the preferences can't be obtained, the dialog stays open and
                                // nothing is saved.
                                AppPreferences prefs = getSettingsFrom(getActivity());
                                if (prefs == null) {
                                    return;
                                }
                                // which is the position in CHOICE_IDS, so 0 stores internal
                                // storage and 1 stores the SD card. reloadItems then refreshes the
                                // subtitle before the dialog closes.
                                prefs.setTransferStorageDirIndex(which);
                                reloadItems();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.dialog_cancel_label, null)
                .create()
                .show();
    }

    public static AppPreferences getSettingsFrom(Activity a_activity) {
        return getSettings(a_activity);
    }

    /**
     * Returns null when there is no activity, no application, or an application that isn't a
     * TvSideView. Every caller here treats null as a reason to skip reading or writing.
     */
    public static AppPreferences getSettings(Activity a_activity) {
        if (a_activity == null) {
            return null;
        }
        if (a_activity.getApplication() == null) {
            return null;
        }
        if (! (a_activity.getApplication() instanceof TvSideView)) {
            return null;
        }

        TvSideViewApplication tvSideView = (TvSideView) a_activity.getApplication();
        if (tvSideView == null) {
            return null;
        }
        return tvSideView.getPreferences();
    }
}
