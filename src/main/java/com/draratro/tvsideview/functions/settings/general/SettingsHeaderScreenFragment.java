/*
 * Builds the top-level settings list, hides categories that do not apply to the current country,
 * region, device or screen, and sends a tapped category to its content screen. The field
 * currentTag ties the parts together: onCreate reads it from the arguments and, if it names
 * another screen, shows that content fragment again; navigateToSetting updates it; prepareItem
 * turns it through contentKeyFor into the item key to mark as selected. prepareItem runs each key
 * check on its own, so a hidden item can still be marked selected. The link-state receiver is
 * registered in onResume and unregistered in onPause, so it only listens while the fragment is
 * resumed.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.common.util.DeviceEnvironment;
import com.draratro.tvsideview.common.util.DeviceTypeUtil;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.settings.SettingsFragment;
import com.draratro.tvsideview.functions.settings.SettingsTitlableListScreenFragment;
import com.draratro.tvsideview.functions.settings.SettingsTitlableScreenFragment;
import com.draratro.tvsideview.functions.settings.item.SettingsItem;
import com.draratro.tvsideview.functions.sns.login.LoginHelper;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.util.ScreenUtil;

public class SettingsHeaderScreenFragment extends SettingsTitlableListScreenFragment {

    /**
     * Content tag of the screen shown beside this list; while it is null or unmapped, no item is
     * marked selected.
     */
    private String currentTag;
    /**
     * Created once per fragment and reused for every register and unregister pair, so the receiver
     * being removed is the same object that was registered.
     */
    private final BroadcastReceiver contentReceiver = new LinkStateReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentTag = getArguments().getString("settings_current_fragment_tag");
            // Skips restoring when the tag is this header's own tag, "settings_content_header",
            // since that screen is already the one showing.
            if (currentTag != null && !currentTag.equals(getContentTag())) {
                // Reuses an existing fragment from the manager whose content tag matches, instead
                // of creating a new one, so that fragment keeps its state.
                for(Fragment f : getFragmentManager().getFragments()) {
                    if (f != null && f instanceof SettingsTitlableScreenFragment) {
                        SettingsTitlableScreenFragment st = (SettingsTitlableScreenFragment) f;
                        if (st.getContentTag().equals(currentTag)) {
                            // Detach followed by attach in the same transaction recreates the
                            // fragment's view in the content area, and commitAllowingStateLoss
                            // lets this commit even after state was saved. The parent must be a
                            // SettingsFragment or the cast below throws.
                            getFragmentManager().beginTransaction().replace(R.id.new_settings_content_area, f).detach(f).attach(f).commitAllowingStateLoss();
                            ((SettingsFragment)getParentFragment()).createScreen(st.getTitleResId());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Phone screens skip this; on larger screens the activity must be an AppCompatActivity
        // with a support action bar, or this throws.
        if (!ScreenUtil.isPhoneScreen(getContext())) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setTitle(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_TITLE_SETTINGS_STRING);
        }
        // Paired with the unregister in onPause; unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        getActivity().registerReceiver(contentReceiver, new IntentFilter("com.draratro.tvsideview.functions.sns.LoginState.ACTION_CHANGE_LINK_STATE"));
    }

    @Override
    public void onPause() {
        // Unregisters before the base pause runs, mirroring the registration made after the base
        // resume.
        getActivity().unregisterReceiver(contentReceiver);
        super.onPause();
    }

    @Override
    protected void navigateToSetting(String tag) {
        super.navigateToSetting(tag);
        // Stored after the base call so that the next prepareItem pass marks the item for this tag
        // as selected.
        currentTag = tag;
    }

    /**
     * Maps a content tag to the header item key it belongs to. Null or unknown tags give null, so
     * no item is marked selected for them.
     */
    private String contentKeyFor(String currentTag) {
        String key = null;
        if (currentTag != null) {
            if (currentTag.equals("settings_content_header")) {
                key = "header";
            } else if (currentTag.equals("settings_content_general")) {
                key = "general";
            } else if (currentTag.equals("settings_content_channel")) {
                key = "channel";
            } else if (currentTag.equals("settings_content_social")) {
                key = "social";
            } else if (currentTag.equals("settings_content_sdks_social")) {
                key = "sdks_social";
            } else if (currentTag.equals("settings_content_device")) {
                key = "device";
            } else if (currentTag.equals("settings_content_about")) {
                key = "about";
            } else if (currentTag.equals("settings_content_watchlist")) {
                key = "watchlist";
            } else if (currentTag.equals("settings_content_service")) {
                key = "service";
            } else if (currentTag.equals("settings_content_pocket")) {
                key = "pocket";
            } else if (currentTag.equals("settings_content_wireless_transfer")) {
                // Example: "settings_content_wireless_transfer" gives "telvalin", the same key
                // that onItemSelected sends back to that tag.
                key = "telvalin";
            } else if (currentTag.equals("settings_content_device_channel_settings")) {
                key = "devicechannelsettings";
            } else if (currentTag.equals("settings_content_debug")) {
                key = "debug";
            }
        }

        return key;
    }

    @Override
    protected boolean hasHeaderLayout() {
        return true;
    }

    @Override
    protected void prepareItem(SettingsItem item) {
        // Channel is hidden whenever EPG is not enabled for the saved country code.
        if ( item.getKey().equals("channel") && !
                CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode()) ) {
            addHiddenItem(item);
        }
        if ( item.getKey().equals("watchnow") && getActivity() != null ) {
            if (ScreenUtil.isPhoneScreen(getActivity())) { // watch nows only appear on tablet platforms
                addHiddenItem(item);
            }
        }
        // Hidden whenever an activity is attached.
        if ( item.getKey().equals("mykeyword") && getActivity() != null ) {
            addHiddenItem(item);
        }
        // Hidden when there is no device record for the device-settings category.
        if ( item.getKey().equals("devicechannelsettings") &&
                DeviceRecordUtil.getDeviceRecord(getActivity(), DeviceRecordUtil.FuntionCategory.DEVICESETTINGS) == null ) {
            addHiddenItem(item);
        }
        // Example: if login is available but the region is restricted, removeHiddenItems returns
        // false and pocket is hidden.
        if ( item.getKey().equals("pocket") && (new LoginHelper(getActivity()).isAvailable() == false || removeHiddenItems() == false ) ) {
            addHiddenItem(item);
        }
        if (item.getKey().equals("service")) {
            // Service is hidden only when the host is a LauncherActivity whose service list is
            // non-null and empty; a null list or any other host leaves it shown.
            if (getActivity() instanceof LauncherActivity) {
                LauncherActivity launcherActivity = (LauncherActivity)getActivity();
                if (launcherActivity.getServiceList() != null) {
                    if(launcherActivity.getServiceList().isEmpty()){
                        addHiddenItem(item);
                    }
                }
            }
        }
        if (item.getKey().equals("social")) {
            // Hidden in a restricted region or when EPG is off for the saved country; either one
            // is enough.
            if (RegionUtils.isRestrictedRegion()) {
                addHiddenItem(item);
            } else if (!CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())) {
                addHiddenItem(item);
            }
        }
        if (item.getKey().equals("sdks_social")) {
            // bindAdapter returns the restricted-region flag, so sdks_social is hidden on a
            // restricted device or in a restricted region.
            if (DeviceTypeUtil.isRestrictedDevice() || bindAdapter()) {
                addHiddenItem(item);
            }
        }
        if (item.getKey().equals("telvalin")) {
            // Shown only when the device environment is supported and the feature reports itself
            // available.
            if (!DeviceEnvironment.isSupported(getActivity())
                    || !TelvaLinUtil.isAvailable(getActivity())) {
                addHiddenItem(item);
            }
        }
        // Runs even for items hidden above; contentKeyFor returns null for unknown tags and
        // equals(null) is false, so in that case nothing is selected.
        if (item.getKey().equals(contentKeyFor(currentTag))) {
            item.setSelected(true);
        }
        // Always hidden, although onItemSelected still maps this key to the debug screen.
        if (item.getKey().equals("debug")) {
            addHiddenItem(item);
        }
    }
    /**
     * Returns the same value as RegionUtils.isRestrictedRegion.
     */
    private boolean bindAdapter() {
        return RegionUtils.isRestrictedRegion();
    }
    @Override
    protected int getListId() {
        return R.xml.settings_header;
    }
    
    @Override
    protected void onItemSelected(SettingsItem item) {
        // Keys are tested one after another and each key matches at most one branch; an unknown
        // key navigates nowhere but still changes the selection below.
        if (item.getKey().equals("general")) {
            navigateToSetting("settings_content_general");
        }
        if (item.getKey().equals("channel")) {
            navigateToSetting("settings_content_channel");
        }
        if (item.getKey().equals("social")) {
            navigateToSetting("settings_content_social");
        }
        if (item.getKey().equals("sdks_social")) {
            navigateToSetting("settings_content_sdks_social");
        }
        if (item.getKey().equals("device")) {
            navigateToSetting("settings_content_device");
        }
        if (item.getKey().equals("telvalin")) {
            navigateToSetting("settings_content_wireless_transfer");
        }
        if (item.getKey().equals("devicechannelsettings")) {
            navigateToSetting("settings_content_device_channel_settings");
        }
        if (item.getKey().equals("about")) {
            navigateToSetting("settings_content_about");
        }
        if (item.getKey().equals("watchlist")) {
            navigateToSetting("settings_content_watchlist");
        }
        if (item.getKey().equals("service")) {
            navigateToSetting("settings_content_service");
        }
        if (item.getKey().equals("pocket")) {
            navigateToSetting("settings_content_pocket");
        }
        if (item.getKey().equals("debug")) {
            navigateToSetting("settings_content_debug");
        }
        // Clears every item and then selects the tapped one, so only that item stays selected, and
        // then refreshes the rows.
        for (SettingsItem i : items) {
            i.setSelected(false);
        }
        item.setSelected(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public String getContentTag() {
        return "settings_content_header";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // From API 24 on, the fragment removes itself on a configuration change instead of passing
        // it to the base class; the null check covers a fragment that is no longer attached to a
        // manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }else{
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * True only when EPG is enabled for the saved country and the region is not restricted; for
     * example, EPG on in a restricted region gives false.
     */
    public boolean removeHiddenItems() {
        boolean returnValue = true;
        if (!CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode()) || RegionUtils.isRestrictedRegion()) {
            returnValue = false;
        }
        return returnValue;
    }
}
