/*
 * Builds the channel settings screen as a vertical list of rows inside a ScrollView and rebuilds
 * that list on every resume. Country- and setting-dependent rows come first: region, zip code,
 * provider, channel guide and channel reset actions, then the mobile player. A category header and
 * one row per device record follow. Each settings row appends a divider after itself, and the
 * trailing divider is then dropped. While its view exists, the fragment is registered with the
 * application's ConnectionController, and connect or disconnect events are posted to the UI thread
 * as runnables that receive this fragment.
 */
package com.draratro.tvsideview.newsettings.channels;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.ConnectionController;
import com.draratro.tvsideview.common.connection.ConnectionListener;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.epg.mobile.MobilePlayerChecker;
import com.draratro.tvsideview.functions.epg.mobile.MobilePlayerSettings;
import com.draratro.tvsideview.newsettings.SettingsTitlableScreenFragment;
import com.draratro.tvsideview.newsettings.common.ActionItemView;
import com.draratro.tvsideview.newsettings.common.CategoryHeaderView;
import com.draratro.tvsideview.newsettings.common.DeviceItemView;
import com.draratro.tvsideview.newsettings.common.DividerView;
import com.draratro.tvsideview.newsettings.common.SettingsItemView;
import com.draratro.tvsideview.newsettings.device.legacy.DeviceIconLoader;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.DeviceSequenceLauncher;
import com.draratro.tvsideview.util.DeviceRecordLoader;
import com.draratro.tvsideview.util.RecordCategory;
import com.draratro.tvsideview.util.ViewVisibility;

import java.util.List;

/**
 * Fragment for displaying channel settings screen.<br/>
 */
public class NewSettingsChannelsScreenFragment extends SettingsTitlableScreenFragment implements ConnectionListener {

    /**
     * Log tag for the debug messages written by the item-adding methods.
     */
    public static final String TAG = NewSettingsChannelsScreenFragment.class.getSimpleName();

    /**
     * Holds every row; it is created in onCreateView, so refreshSettingsList does nothing before
     * the view exists.
     */
    private LinearLayout listContainer;

    /**
     * Stays null when there is no activity or no controller; addDeviceRecordItems calls it without
     * a null check, while the listener add and remove calls check.
     */
    ConnectionController connectionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any views already in the container are cleared before this fragment's scroll view is
        // returned.
        if (container != null) {
            container.removeAllViews();
        }

        // Built in code rather than inflated; refreshSettingsList fills it on each resume.
        listContainer = new LinearLayout(getActivity());
        listContainer.setOrientation(LinearLayout.VERTICAL);

        setHasOptionsMenu(true);

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(listContainer);

        TvSideView tvSideView = null;
        if (getActivity() != null) {
            // Assumes the application object is a TvSideView; any other application class would
            // throw ClassCastException here.
            tvSideView = (TvSideView) getActivity().getApplication();
        }

        if (tvSideView != null) {
            connectionManager = tvSideView.getConnectionController();
        }

        if (connectionManager != null) {
            // Pairs with removeListener in onDestroyView, so callbacks are received only while
            // this view exists.
            connectionManager.addListener(this);
        }

        return scrollView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down so no further connection events reach this
        // fragment.
        if (connectionManager != null) {
            connectionManager.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_SETTINGS_CHANNEL_PROGRAMGUIDE;
    }

    public boolean shouldShowChannelSettings() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here makes values changed on other screens show up when the user returns.
        refreshSettingsList();
    }

    /**
     * Clears the list and then adds settings rows before device rows; the runnables posted on
     * connection events are built with this fragment.
     */
    final void refreshSettingsList() {

        if (listContainer != null) {

            // Removing every child first keeps repeated refreshes from stacking duplicate rows.
            listContainer.removeAllViews();
            addSettingsItems();
            addDeviceRecordItems();

        }
    }

    private void addSettingsItems() {
        // The region row needs support, a non-empty region name and the region not marked skipped;
        // all three must hold.
        boolean isRegionSettingNeeded = ChannelSettings.isRegionSupported(getActivity());
        if (isRegionSettingNeeded && !TextUtils.isEmpty(ChannelSettings.getRegionName(getActivity())) && !ChannelSettings.isRegionSkipped(getActivity())) {
            addRegionItem();
        }

        boolean isZipCodeSettingNeeded = ChannelSettings.isZipCodeSupported(getActivity());
        // Unlike region and provider, the zip code row appears whenever it is supported, even if
        // the stored zip code is empty.
        if (isZipCodeSettingNeeded) {
            addZipCodeItem();
        }

        boolean isProviderSettingNeeded = ChannelSettings.isProviderSupported(getActivity());
        if (isProviderSettingNeeded && !TextUtils.isEmpty(ChannelSettings.getProviderName(getActivity())) && !ChannelSettings.isProviderSkipped(getActivity())) {
            addProviderItem();
        }

        // Provider-selection support can also add the provider row through the same method, using
        // the same name and skip checks.
        boolean isU8ChannelSettingNeeded = ChannelSettings.isProviderSelectionSupported(getActivity());
        if (isU8ChannelSettingNeeded && !TextUtils.isEmpty(ChannelSettings.getProviderName(getActivity())) && !ChannelSettings.isProviderSkipped(getActivity())) {
            addProviderItem();
        }

        String countryCode = ChannelSettings.getCountryCode();
        // The country code decides whether both the channel guide action and the reset action are
        // added; they are added or left out together.
        boolean isShowingChannelSettings = ChannelSettings.isChannelSettingsSupported((Context) getActivity(), countryCode);
        if (isShowingChannelSettings) {
            addChannelSettingsItem();
            addUpdateChannelListItem();
        }

        // Adds nothing unless the mobile player checker reports it both supported and available.
        addMobilePlayerItem();

        // Remove the divider that follows the last item.
        removeLastItem();
    }

    /**
     * Drops whatever child is last and does nothing on an empty list; for example, zip code and
     * mobile player rows give four children (row, divider, row, divider), and index 3 is removed.
     */
    private void removeLastItem() {
        int childrenCount = listContainer.getChildCount();
        if (childrenCount >= 1) {
            listContainer.removeViewAt(childrenCount - 1);
        }
    }

    private void addDeviceRecordItems() {
        // A null or empty device list adds nothing, not even the category header.
        List<DeviceRecord> devices = DeviceRecordLoader.getRecords(getActivity(), RecordCategory.DEVICESETTINGS);
        if (devices != null && !devices.isEmpty()) {

            addDeviceChannelSettingsCategory();

            DividerView divider = null;
            for (DeviceRecord deviceRecord : devices) {

                // A divider goes before every device except the first, so none trails the list;
                // three devices give header, d1, divider, d2, divider, d3.
                if (divider != null) {
                    listContainer.addView(divider);
                }

                divider = new DividerView(getActivity());
                DeviceItemView deviceView = new DeviceItemView(getActivity());
                deviceView.setTitle(deviceRecord.getName());

                // Whatever drawable loadIcon returns now is set at once; ChannelIconCallback is
                // handed the view and record for icon loading.
                Drawable icon = DeviceIconLoader.loadIcon(getActivity(), deviceRecord, new ChannelIconCallback(this, deviceView, deviceRecord));
                deviceView.setIcon(icon);

                // Connected devices are styled active and others inactive; the icon view is styled
                // only when an icon was returned.
                if (connectionManager.isConnected(deviceRecord.getUuid())) {
                    if (icon != null) {
                        ViewVisibility.showActive(deviceView.getIconView());
                    }
                    ViewVisibility.showActive(deviceView.getTitleView());
                } else {
                    if (icon != null) {
                        ViewVisibility.showInactive(deviceView.getIconView());
                    }
                    ViewVisibility.showInactive(deviceView.getTitleView());
                }

                // The record is stored as the view's tag, and each row gets its own click listener
                // built with this fragment.
                deviceView.setTag(deviceRecord);
                deviceView.setBackgroundResource(R.drawable.list_selector);
                deviceView.setOnClickListener(new DeviceItemClickListener(this));
                listContainer.addView(deviceView);
            }
        }
    }

    private void addZipCodeItem() {
        SettingsItemView itemView = new SettingsItemView(getActivity());
        itemView.setBackgroundResource(R.drawable.list_selector);
        itemView.setTitle(getString(R.string.IDMR_TEXT_SETTINGS_ZIP_CODE));
        itemView.setValue(ChannelSettings.getZipCode(getActivity()));

        itemView.setOnClickListener(new ZipCodeClickListener(this));
        listContainer.addView(itemView);

        DividerView divider = new DividerView(getActivity());
        listContainer.addView(divider);
    }

    private void addRegionItem() {
        SettingsItemView itemView = new SettingsItemView(getActivity());
        itemView.setBackgroundResource(R.drawable.list_selector);
        itemView.setTitle(getString(R.string.IDMR_TEXT_REGION));
        itemView.setValue(ChannelSettings.getRegionName(getActivity()));

        itemView.setOnClickListener(new RegionClickListener(this));
        listContainer.addView(itemView);

        DividerView divider = new DividerView(getActivity());
        listContainer.addView(divider);
    }

    private void addProviderItem() {
        SettingsItemView itemView = new SettingsItemView(getActivity());
        // For the "jp" country code the row is titled with the country-settings string instead of
        // the provider string.
        if (ChannelSettings.getCountryCode().equals("jp")) {
            itemView.setTitle(getActivity().getString(R.string.IDMR_TEXT_SETTINGS_COUNTRYSETTINGS));
        } else {
            itemView.setTitle(getString(R.string.IDMR_TEXT_SETTINGS_PROVIDER));
        }
        itemView.setBackgroundResource(R.drawable.list_selector);
        itemView.setValue(ChannelSettings.getProviderName(getActivity()));

        itemView.setOnClickListener(new ProviderClickListener(this));
        listContainer.addView(itemView);

        DividerView divider = new DividerView(getActivity());
        listContainer.addView(divider);
    }

    private void addChannelSettingsItem() {
        Logger.debug(TAG, "addChannelSettingsItem");

        ActionItemView itemView = new ActionItemView(getActivity());
        itemView.setBackgroundResource(R.drawable.list_selector);
        itemView.setTitle(getString(R.string.IDMR_TEXT_SETTINGS_CHANNEL_PROGRAMGUIDE));

        itemView.setOnClickListener(new ProgramGuideClickListener(this));
        listContainer.addView(itemView);

        DividerView divider = new DividerView(getActivity());
        listContainer.addView(divider);
    }

    private void addUpdateChannelListItem() {
        Logger.debug(TAG, "addUpdateChannelListItem");

        ActionItemView itemView = new ActionItemView(getActivity());
        itemView.setBackgroundResource(R.drawable.list_selector);
        itemView.setTitle(getString(R.string.IDMR_TEXT_RESET_CHANNEL));

        itemView.setOnClickListener(new ResetChannelClickListener(this));
        listContainer.addView(itemView);

        DividerView divider = new DividerView(getActivity());
        listContainer.addView(divider);
    }

    private void addMobilePlayerItem() {
        Logger.debug(TAG, "addMobilePlayerListItem");

        // The check runs over the records in the WATCH category.
        MobilePlayerChecker checker = new MobilePlayerChecker(getActivity(), DeviceRecordLoader.getRecords(getActivity(), RecordCategory.WATCH));
        if (!(checker.isSupported() && checker.isAvailable())) {
            return;
        }

        SettingsItemView itemView = new SettingsItemView(getActivity());
        itemView.setBackgroundResource(R.drawable.list_selector);
        itemView.setTitle(getActivity().getString(R.string.IDMR_TEXT_TERR_MOBILE_SETTINGS));

        String mobilePlayerName = MobilePlayerSettings.getPlayerName(getActivity());
        // A null or empty player name shows the not-set text instead.
        if (TextUtils.isEmpty(mobilePlayerName)) {
            itemView.setValue(getActivity().getString(R.string.IDMR_TEXT_NOT_SETTING));
        } else {
            itemView.setValue(mobilePlayerName);
        }

        itemView.setOnClickListener(new MobilePlayerClickListener(this, itemView));
        listContainer.addView(itemView);

        DividerView divider = new DividerView(getActivity());
        listContainer.addView(divider);

    }

    private void addDeviceChannelSettingsCategory() {
        Logger.debug(TAG, "addDeviceChannelSettingsCategory");

        CategoryHeaderView header = new CategoryHeaderView(getActivity());
        header.setTitle(R.string.IDMR_TEXT_TV_CHANNEL_SETTINGS);
        listContainer.addView(header);
    }

    private void startDeviceSequence(DeviceRecord device) {
        // The sequence callback is given both this fragment and the device record.
        DeviceSequenceLauncher.start(getActivity(), device, new DeviceSequenceCallback(this, device));
    }

    @Override
    public void onConnected(String deviceId) {
        // A detached fragment has no activity, so the event is dropped; otherwise the work runs on
        // the UI thread.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ConnectedRunnable(this));
        }
    }

    @Override
    public void onDisconnected(String deviceId) {
        // Same as onConnected: the event is ignored without an activity, else posted to the UI
        // thread.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new DisconnectedRunnable(this));
        }
    }
}
