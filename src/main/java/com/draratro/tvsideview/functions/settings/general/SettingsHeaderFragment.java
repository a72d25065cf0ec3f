/*
 * Shows the grid of settings categories and switches the content pane to the chosen category.
 * currentFragmentTag holds the content tab in view. getSettingsItemKey maps that tag back to a
 * list key so updateItem can highlight the matching entry, and onCreate uses the tag passed in the
 * arguments to bring back the earlier content fragment. While resumed, the fragment listens to the
 * connection manager for unknown devices and reloads the list on the main thread when one is found
 * or lost. Several entries are passed to addItem depending on country, screen size, device records
 * and TV features.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.settings.device.DeviceSettingsHelper;
import com.draratro.tvsideview.util.DeviceRecordHelper;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.util.ScreenUtil;

import app.settings.ListSettingsFragment;
import app.settings.SettingsItemFragment;
import app.settings.SettingsBaseFragment;
import ui.widgets.ListItem;

import java.util.List;

public class SettingsHeaderFragment extends ListSettingsFragment
        implements DeviceDetectionAssistant.UnknownDeviceListener {
    /**
     * Tag of the content tab currently shown, set by showSettingsTab or restored from the
     * arguments. It stays null until one of those happens.
     */
    public String currentFragmentTag;

    @Override
    public String getFragmentTag() {
        return "settings_content_header";
    }

    @Override
    public int getTitleResId() {
        return 0; // Never show a "parent" title in the header
    }

    @Override
    public boolean isWideScreen(Context context) {
        // Always true, so the header is treated as wide whatever the context.
        return true;
    }

    @Override
    public int getListKey() {
        return R.xml.settings_header;
    }

    @Override
    public boolean useGridLayout() {
        return true;
    }

    @Override
    public void updateItem(ListItem item) {
        // The channel entry is passed to addItem only when the saved country has no EPG.
        if (item.getLinkUrl().equals("channel") && !CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())) {
            addItem(item);
        }
        if (item.getLinkUrl().equals("device")) {
            // Show a badge on the device item when device records are registered.
            item.setBadgeVisible(item.isShowIcon() && hasDeviceRecords());
        }
        if (item.getLinkUrl().equals("watchnow") && getActivity() != null) {
            // Phone form factor we do not display WatchNow in the settings.
            if(ScreenUtil.isPhoneScreen(getActivity())) {
                addItem(item);
            }
        }
        if (item.getLinkUrl().equals("mykeyword") && getActivity() != null) {
            addItem(item);
        }
        // Passed to addItem when no record exists in the device settings category.
        if (item.getLinkUrl().equals("devicechannelsettings") && DeviceRecordUtil.getRecordsForCategory(getActivity(), DeviceRecordUtil.FuntionCategory.DEVICESETTINGS) == null) {
            addItem(item);
        }
        if (item.getLinkUrl().equals("telvalin")) {
            // Passed to addItem when the TV feature is off or no device can take a transfer.
            if (!AndroidCompatUtil.isTvFeatureEnabled(getActivity()) || !TelvaLinUtil.hasAnyTransferableDevice(getActivity())) {
                addItem(item);
            }
        }
        if (item.getLinkUrl().equals("hybridcast")) {
            if (!DeviceRecordHelper.hasLorraTroDevice(getActivity())) {
                addItem(item);
            }
        }
        // Highlights the entry whose key matches the current tab. With no tab yet the key is null,
        // so nothing matches.
        if (item.getLinkUrl().equals(getSettingsItemKey(currentFragmentTag))) {
            item.setHighlighted(true);
        }

        if (item.getLinkUrl().equals("debug")) {
            addItem(item);
        }
    }

    @Override
    public void onUnknownDeviceLost(String deviceId) {
        // Listener callbacks are posted to the main looper, so the reload touches the list on the
        // UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshHeaderOnDevice(SettingsHeaderFragment.this);
            }
        });
    }

    @Override
    public void onItemSelected(ListItem item) {
        if (item.getLinkUrl().equals("general")) {
            showSettingsTab("settings_content_general");
        }
        if (item.getLinkUrl().equals("channel")) {
            showSettingsTab("settings_content_channel");
        }
        if (item.getLinkUrl().equals("device")) {
            showSettingsTab("settings_content_device");
        }
        if(item.getLinkUrl().equals("telvalin")) {
            showSettingsTab("settings_content_wireless_transfer");
        }
        if (item.getLinkUrl().equals("devicechannelsettings")) {
            showSettingsTab("settings_content_device_channel_settings");
        }
        if (item.getLinkUrl().equals("about")) {
            showSettingsTab("settings_content_about");
        }
        if (item.getLinkUrl().equals("help")) {
            showSettingsTab("settings_content_help");
        }
        if (item.getLinkUrl().equals("watchlist")) {
            showSettingsTab("settings_content_watchlist");
        }
        if (item.getLinkUrl().equals("hybridcast")) {
            // Start external activity instead of showing a tab.
            if (getActivity() instanceof LauncherActivity) {
                ((LauncherActivity) getActivity()).launchFunction("service:sony.com:tvsideview:lorratro", null, ExecuteType.launcher);
            }
            // Returning here leaves the highlight unchanged, because no tab was shown.
            return;
        }
        if (item.getLinkUrl().equals("debug")) {
            showSettingsTab("settings_content_debug");
        }

        // Every highlight is cleared before the tapped item is marked, so only one entry stays
        // highlighted; the adapter then redraws.
        for (ListItem i : items) {
            i.setHighlighted(false);
        }
        item.setHighlighted(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSettingsTab(String tabId) {
        super.showSettingsTab(tabId);
        // The tag is recorded after the base class switches tabs, so later updateItem calls
        // highlight the new entry.
        currentFragmentTag = tabId;
    }

    /**
     * Returns true when DeviceSettingsHelper reports at least one connection record, and false
     * when there is no application object.
     */
    public final boolean hasDeviceRecords() {
        boolean bRet = false;
        TvSideView tvSideView = (TvSideView) requireActivity().getApplication();
        if (null == tvSideView) {
            return false;
        }
        // Its return value is not used; the call is made before the connection records are read.
        DeviceSettingsHelper.getCompatibleDevices(tvSideView, null);
        List<DeviceRecord> connectionRecords = DeviceSettingsHelper.getConnectionRecords(tvSideView);
        if (connectionRecords != null && connectionRecords.size() > 0) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Maps a content tab tag to the key of its header entry. For example,
     * "settings_content_wireless_transfer" gives "telvalin"; a null or unknown tag gives null.
     */
    public final String getSettingsItemKey(String fragmentTag) {
        if (null == fragmentTag)
            return null;

        String key = null;

        if (fragmentTag.equals("settings_content_header")) {
            key = "header";
        } else if (fragmentTag.equals("settings_content_general")) {
            key = "general";
        } else if (fragmentTag.equals("settings_content_channel")) {
            key = "channel";
        } else if (fragmentTag.equals("settings_content_device")) {
            key = "device";
        } else if (fragmentTag.equals("settings_content_about")) {
            key = "about";
        } else if (fragmentTag.equals("settings_content_watchlist")) {
            key = "watchlist";
        } else if (fragmentTag.equals("settings_content_wireless_transfer")) {
            key = "telvalin";
        } else if (fragmentTag.equals("settings_content_help")) {
            key = "help";
        } else if (fragmentTag.equals("settings_content_device_channel_settings")) {
            key = "devicechannelsettings";
        } else if (fragmentTag.equals("settings_content_debug")) {
            key = "debug";
        }

        return key;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Without a fragment manager there is nothing to remove the fragment from.
        if (getFragmentManager() == null) {
            return;
        }
        // Remove this header fragment if the screen configuration has swapped.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Check if we are resurfacing from a configuration change.
            currentFragmentTag = getArguments().getString("settings_current_fragment_tag");
            if (currentFragmentTag != null && !currentFragmentTag.equals(getFragmentTag())) {
                // Looks for an existing content fragment whose tag matches the saved one and puts
                // it back into the content pane. It then detaches and reattaches that fragment so
                // its view is rebuilt, and sets the parent's title to that content's title.
                for (Fragment contentFragment : getFragmentManager().getFragments()) {
                    if (contentFragment != null && contentFragment instanceof SettingsItemFragment) {
                        SettingsItemFragment content = (SettingsItemFragment) contentFragment;
                        if (content.getFragmentTag().equals(currentFragmentTag)) {
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.settings_content_id, contentFragment)
                                    .detach(contentFragment)
                                    .attach(contentFragment)
                                    .commitAllowingStateLoss();
                            ((SettingsBaseFragment) getParentFragment()).setTitle2(content.getTitleResId());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // The listener is removed before the base pause. This pairs with registration in onResume,
        // so callbacks arrive only while the fragment is resumed.
        unregisterConnectionListener();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerConnectionListener();
        // On screens that are not phone-sized, the action bar title is reset to the settings
        // title.
        if (!ScreenUtil.isPhoneScreen(getContext())) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.IDMR_TEXT_SETTINGS_TITLE);
        }
    }

    public final void registerConnectionListener() {
        Activity activity = getActivity();
        // Returns quietly when detached, when there is no application, or when the app has no
        // connection manager.
        if (activity == null) {
            return;
        }
        TvSideViewApplication application = (TvSideView) activity.getApplication();
        if (application == null) {
            return;
        }
        DeviceConnectionManager helper = application.getConnectionHelper();
        if (helper != null) {
            helper.addUnknownListener(this);
        }
    }

    public final void unregisterConnectionListener() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        TvSideViewApplication application = (TvSideView) activity.getApplication();
        if (application == null) {
            return;
        }
        DeviceConnectionManager helper = application.getConnectionHelper();
        if (helper != null) {
            helper.removeUnknownListener(this);
        }
    }

    @Override
    public void onUnknownDeviceFound(DeviceRecord device) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshHeader(SettingsHeaderFragment.this);
            }
        });
    }

    /**
     * Both refresh helpers reload the list data in the same way.
     */
    public static void refreshHeader(SettingsHeaderFragment header) {
        header.loadData();
    }

    public static void refreshHeaderOnDevice(SettingsHeaderFragment header) {
        header.loadData();
    }
}
