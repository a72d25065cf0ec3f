/*
 * Shows the Pocket settings as three checkable items, alarm, share and askeverytime, backed by
 * PocketSettings. prepareItem reads each stored value into its item, and onItemSelected stores the
 * opposite of the item's checked state and then calls reload, so the list is rebuilt from the new
 * stored values.
 */
package com.draratro.tvsideview.functions.settings.general;

import com.draratro.tvsideview.functions.settings.SettingsTitlableListScreenFragment;
import com.draratro.tvsideview.functions.settings.item.SettingsItem;
import com.draratro.tvsideview.functions.settings.social.PocketSettings;
import com.draratro.tvsideview.common.util.DeviceTypeUtil;
import com.draratro.tvsideview.phone.R;

/** Settings screen for Pocket **/
public class SettingsPocketScreenFragment extends SettingsTitlableListScreenFragment {

    @Override
    protected int getListId() {
        return R.xml.settings_pocket;
    }
    
    @Override
    protected void onItemSelected(SettingsItem item) {

        String key = item.getKey();

        if ("alarm".equals(key)) {
            // Stores the negation of the checked state, so a checked alarm item is stored as
            // disabled.
            PocketSettings.setAlarmEnabled(getActivity(), !item.isChecked());
        }
        if("share".equals(key)){
            PocketSettings.setShareEnabled(getActivity(), !item.isChecked());
        }
        if ("askeverytime".equals(key)) {
            PocketSettings.setAskEveryTime(getActivity(), !item.isChecked());
        }

        // Called for every key, including keys that change nothing.
        reload();
    }

    @Override
    public int getTitleResId() {
        return com.draratro.beamly.R.string.IDMR_TEXT_BOOKMARK_SETTINGS;
    }

    @Override
    public String getContentTag() {
        return "settings_content_pocket";
    }

    @Override
    protected void prepareItem(SettingsItem item) {

        String key = item.getKey();

        if ("alarm".equals(key)) {
            boolean isAlarmSetting = PocketSettings.isAlarmEnabled(getActivity()); item.setChecked(isAlarmSetting);
        }
        if("share".equals(key)){
            boolean isShareEnabled = PocketSettings.isShareEnabled(getActivity()); item.setChecked(isShareEnabled);

            // On restricted devices the share item keeps its stored checked value but is disabled.
            if (DeviceTypeUtil.isRestrictedDevice()) {
                item.setDisabled(true);
            }
        }
        if ("askeverytime".equals(key)) {
            boolean askeverytime = PocketSettings.isAskEveryTime(getActivity()); item.setChecked(askeverytime);
        }
    }

}
