/*
 * Watch-now settings screen built from the settings_watchnow resource. When EPG capability is
 * unavailable, preparation hides the genres, keywords and view-history entries. It also sets the
 * three sync toggles from SyncSettings and disables the Wi-Fi-only and charging-only toggles while
 * background sync is off. Selecting an item either starts an activity or writes the inverse of its
 * shown state through SyncSettings, passing this fragment as ScreenCallbacks. onSettingsChanged
 * then reloads the list so that the toggles and their enabled states are refreshed.
 */
package com.draratro.tvsideview.newsettings.general;

import android.content.Intent;

import com.draratro.sel.espresso.ui.DeleteCacheActivity;
import com.draratro.tvsideview.common.epg.capability.EpgCapability;
import com.draratro.tvsideview.newsettings.NewSettingsScreenFragment;
import com.draratro.tvsideview.newsettings.common.SettingsItem;
import com.draratro.tvsideview.phone.R;

public class NewSettingsWatchNowScreenFragment extends NewSettingsScreenFragment implements ScreenCallbacks {

    @Override
    protected int getXmlResId() {
        return R.xml.settings_watchnow;
    }

    @Override
    protected void onItemSelected(SettingsItem item) {
        // The keys are tested in independent ifs, and each key matches at most one branch.
        if (item.getKey().equals("favoritegenres")) {
            Intent newIntent = new Intent(getActivity(), FavoriteGenresSettingsActivity.class);
            getActivity().startActivity(newIntent);
        }
        if (item.getKey().equals("favoritekeywords")) {
            Intent newIntent = new Intent(getActivity(), FavoriteKeywordsSettingsActivity.class);
            getActivity().startActivity(newIntent);
        }
        if (item.getKey().equals("clearviewhistory")) {
            Intent it = new Intent(getActivity(), DeleteCacheActivity.class);
            it.setAction("com.draratro.DeleteUsageLog");
            startActivity(it);
        }

        if (item.getKey().equals("backgroundsync")) {
            // A toggle writes the opposite of what is shown: a checked item writes false.
            boolean newState = !item.isChecked();
            SyncSettings.setBackgroundSyncEnabled(this.getActivity(), newState, this);
        }

        if (item.getKey().equals("overwifi")) {
            boolean newState = !item.isChecked();
            SyncSettings.setOverWifiOnly(this.getActivity(), newState, this);
        }

        if (item.getKey().equals("whilecharging")) {
            boolean newState = !item.isChecked();
            SyncSettings.setWhileChargingOnly(this.getActivity(), newState, this);
        }
    }

    @Override
    protected void prepareItem(SettingsItem item) {
        // While detached from an activity the capability is not checked, so the item stays in the
        // list.
        if (item.getKey().equals("favoritegenres") && (getActivity() != null) && EpgCapability.isUnavailable(getActivity())) {
            markForRemoval(item);
        }
        if (item.getKey().equals("favoritekeywords") && (getActivity() != null) && EpgCapability.isUnavailable(getActivity())) {
            markForRemoval(item);
        }
        if (item.getKey().equals("clearviewhistory") && (getActivity() != null) && EpgCapability.isUnavailable(getActivity())) {
            markForRemoval(item);
        }

        if (item.getKey().equals("backgroundsync")) {
            item.setChecked(SyncSettings.isBackgroundSyncEnabled());
        }

        if (item.getKey().equals("overwifi")) {
            item.setChecked(SyncSettings.isOverWifiOnly());
            // Depends on background sync. While sync is off the item is disabled, and the base
            // onItemClick ignores taps on it.
            item.setDisabled(!SyncSettings.isBackgroundSyncEnabled());
        }

        if (item.getKey().equals("whilecharging")) {
            item.setChecked(SyncSettings.isWhileChargingOnly());
            item.setDisabled(SyncSettings.isBackgroundSyncEnabled() ? false : true);
        }
    }

    @Override
    public void onSettingsChanged() {
        // Rerunning preparation refreshes checked states and the dependent disabled flags from
        // SyncSettings.
        reloadItems();
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_DASHBOARD_FUNC_WATCHNOW;
    }
}
