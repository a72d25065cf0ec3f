/*
 * Drives the transfer settings list, which has a storage-location entry and a resolution on/off
 * entry. onItemSelected either opens a single-choice storage dialog or flips the resolution flag
 * in the application's AppSettings and reloads. prepareItem fills each entry from the current
 * state. The labels in storageLabelIds, the dialog choices and getStorageIndex all use one order,
 * internal first and SD card second, so an index from one is valid in the others.
 */
package com.draratro.tvsideview.functions.settings.telvalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.settings.AppSettings;
import com.draratro.tvsideview.common.telvalin.TelvaLinSupport;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;
import com.draratro.tvsideview.functions.settings.SettingsTitlableListScreenFragment;
import com.draratro.tvsideview.functions.settings.item.SettingsItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SettingsTelvaLinScreenFragment extends SettingsTitlableListScreenFragment {

    private static final String TAG = SettingsTelvaLinScreenFragment.class.getSimpleName();

    final static String storageDirKey = "transferred_content_storage_dir";
    final static String resolutionKey = "transferred_content_resolution";

    /**
     * Position 0 is internal storage and position 1 is the SD card, matching getStorageIndex; the
     * list is unmodifiable, so that order is fixed.
     */
    final static List<Integer> storageLabelIds = Collections.unmodifiableList(Arrays.asList(
            R.string.IDMR_TEXT_MEDIA_INTERNAL,
            R.string.IDMR_TEXT_MEDIA_SDCARD
    ));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getListId() {
        return com.draratro.tvsideview.phone.R.xml.settings_telvalin;
    }

    @Override
    protected void onItemSelected(SettingsItem item) {
        if(item.getKey().equals(storageDirKey))
            showStorageDialog();

        if(item.getKey().equals(resolutionKey)) {
            // The new value is the inverse of the shown check state, so an unchecked entry becomes
            // enabled. Without reachable settings the tap is ignored and no reload happens.
            boolean checked = !item.isChecked();
            AppSettings settings = getTransferSettings(getActivity());
            if(settings != null) {
                settings.setTransferResolutionEnabled(checked);
                reload();
            }
        }
    }

    @Override
    protected void prepareItem(SettingsItem item) {
        if(item.getKey().equals(storageDirKey))
            item.setSummary(bindAdapter().get(getStorageIndex()));

        if(item.getKey().equals(storageDirKey))
            item.setCheckboxVisible(false);

        if(item.getKey().equals(resolutionKey)) {
            AppSettings settings = getTransferSettings(getActivity());
            if(settings == null)
                item.setChecked(false);
            else
                item.setChecked(settings.isTransferResolutionEnabled());
        }
    }

    @Override
    protected void reload() {
        super.reload();
        // Where the device cannot use the resolution setting, that entry is dropped after every
        // reload. The loop stops right after the one removal, so iteration does not continue over
        // the changed list.
        if(!TelvaLinUtil.isResolutionSettingAvailable(getActivity())) {
            for(SettingsItem item : items) {
                if(item.getKey().equals(resolutionKey)) {
                    items.remove(item);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    // 1 = SD card, 0 = internal storage
    private int getStorageIndex() {
        return TelvaLinSupport.getInstance().isSdCardStorage(getActivity()) ? 1 : 0;
    }

    /**
     * Returns the full label list unchanged; bindAdapter and showStorageDialog both take their
     * size from it.
     */
    public List<Integer> removeHiddenItems() {
        return storageLabelIds;
    }

    public List<String> bindAdapter () {

        List<String> result = new ArrayList<String>(storageLabelIds.size());

        for (int id: removeHiddenItems()) {
            result.add(getString(id));
        }

        return result;
    }

    public void showStorageDialog() {
        // The preselected choice is the current storage index. The cancel button has no listener,
        // so it only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.IDMR_TEXT_SAVE_TO)
                .setSingleChoiceItems(bindAdapter().toArray(new String[removeHiddenItems().size()]),
                        getStorageIndex(),
                        new StorageChoiceListener(this))
                .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null)
                .create().show();
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_TRANSFER_SETTING;
    }

    @Override
    public String getScreenId() {
        return "settings_content_wireless_transfer";
    }

    /**
     * Returns null when there is no activity, no application, or the application is not
     * TvSideView; callers read null as unchecked or as nothing to save.
     */
    private static AppSettings getTransferSettings(Activity activity) {
        if(activity == null)
            return null;

        if(activity.getApplication() == null)
            return null;

        if(!(activity.getApplication() instanceof TvSideView))
            return null;

        TvSideView us = (TvSideView) activity.getApplication();
        return us == null ? null : us.getAppSettings();
    }
}
