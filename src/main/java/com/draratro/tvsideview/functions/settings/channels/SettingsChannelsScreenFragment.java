/*
 * Builds the channel and program guide settings screen in code, as a vertical LinearLayout inside
 * a ScrollView, and rebuilds it on every resume or refresh. The upper part holds fixed rows
 * (postal code, provider, guide, reset, mobile player), each followed by a divider, and the
 * trailing divider is removed. Below them, a device section lists the registered Japanese-remote
 * core TVs, each styled online or offline by the DeviceConnectionManager. A ConnectionListener,
 * registered once per instance, posts work to the UI thread when a device is found or lost.
 * startSetup opens a connection sequence for a chosen device.
 */
package com.draratro.tvsideview.functions.settings.channels;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.epg.mobileplayer.MobilePlayerAvailability;
import com.draratro.tvsideview.functions.epg.mobileplayer.MobilePlayerSettings;
import com.draratro.tvsideview.functions.settings.SettingsTitlableScreenFragment;
import com.draratro.tvsideview.functions.settings.component.SettingsCategoryHeaderView;
import com.draratro.tvsideview.functions.settings.component.SettingsDividerView;
import com.draratro.tvsideview.functions.settings.component.SettingsTextItemView;
import com.draratro.tvsideview.functions.settings.component.SettingsTextOnlyItemView;
import com.draratro.tvsideview.functions.settings.component.SettingsTitleItemView;
import com.draratro.tvsideview.functions.settings.device.legacy.DeviceIconLoader;
import com.draratro.tvsideview.ui.sequence.ConnectionSequence;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingsChannelsScreenFragment extends SettingsTitlableScreenFragment {

    public static final String CLASS_TAG = SettingsChannelsScreenFragment.class.getSimpleName();

    /**
     * Parent of every row on the screen. It is emptied and refilled on each refreshContent.
     */
    private LinearLayout itemContainer;
    DeviceConnectionManager connectionManager;
    /**
     * Created at most once per fragment instance, so recreating the view does not register a
     * second listener.
     */
    private ConnectionListener connectionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears views left in the container before the new scroll view is returned.
        if (container != null) {
            container.removeAllViews();
        }
        itemContainer = new LinearLayout(getActivity());
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        setHasOptionsMenu(true);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(itemContainer);

        // connectionManager stays null when there is no activity yet. In that case no listener is
        // registered.
        TvSideView tvSideView = null;
        if (getActivity() != null) {
            tvSideView = (TvSideView) getActivity().getApplication();
        }
        if (tvSideView != null) {
            connectionManager = tvSideView.getDeviceConnectionManager();
        }
        // One listener is registered per fragment instance. It holds only weak references, so it
        // does not keep the activity or fragment alive.
        if (connectionManager != null && connectionListener == null) {
            connectionListener = new ConnectionListener(getActivity(), this);
            connectionManager.addDeviceDetectionListener(connectionListener);
        }

        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so sub-texts such as the postal code and provider read their
        // current values.
        refreshContent();
    }

    final void refreshContent() {
        // Skips the rebuild before onCreateView has run or while the fragment is detached.
        if (itemContainer == null || getActivity() == null) {
            return;
        }
        // Clearing first prevents every refresh from appending duplicate rows.
        itemContainer.removeAllViews();
        addItems();

        // The device section always goes below the fixed rows.
        addDeviceRecordItems();
    }

    /**
     * Every adder appends a row and then a divider, and removeLastItem drops the final divider.
     * For example, with only the guide and reset rows, the children are guide, divider, reset,
     * divider (4 views). Index 3 is removed, leaving 3.
     */
    private void addItems() {
        if (ChannelsUtils.isPostalCodeSupported()) {
            addZipCodeItem();
        }
        // The provider row appears only when a provider name exists and the provider is not fixed.
        if (!TextUtils.isEmpty(ChannelsUtils.getProviderName(getActivity())) && !ChannelsUtils.isProviderFixed(getActivity())) {
            addProviderItem();
        }

        addChannelGuideItem();
        addResetChannelItem();
        addMobilePlayerItem();
        removeLastItem();
    }

    // 末尾の区切り線を取り除く
    private void removeLastItem() {
        final int count = itemContainer.getChildCount();
        // Guards against an empty container. The guide and reset rows are always added, though, so
        // at least one divider is present here.
        if (count >= 1) {
            itemContainer.removeViewAt(count - 1);
        }
    }

    private void addDeviceRecordItems() {
        // Only records registered for the device-settings category are considered.
        List<DeviceRecord> recordList = DeviceRecordUtil.getDeviceRecords(getActivity(),
                DeviceRecordUtil.FuntionCategory.DEVICESETTINGS);

        List<DeviceRecord> filteredRecords = new ArrayList<>();
        // A record qualifies only when its major type is CORETV and its remote type is "DTV_JP".
        // Calling equals on the constants means a null value fails the test instead of throwing.
        for (DeviceRecord item : recordList) {
            if (MajorDeviceType.CORETV.equals(item.getDeviceType().getMajorType())
                    && ("DTV_JP".equals(item.getDtvRemoteType()))) {
                filteredRecords.add(item);
            }
        }
        // With no matching device, neither the category header nor any device row is added.
        if (filteredRecords.isEmpty()) {
            return;
        }
        addDeviceCategoryHeader();
        // A divider is added before every row except the first, so dividers sit only between
        // device rows. Three records give row, divider, row, divider, row, and the last divider
        // created is never added.
        SettingsDividerView divider = null;
        for (DeviceRecord recordItem : filteredRecords) {
            if (divider != null) {
                itemContainer.addView(divider);
            }
            divider = new SettingsDividerView(getActivity());

            SettingsTitleItemView deviceChildView = new SettingsTitleItemView(getActivity());
            deviceChildView.setTitle(recordItem.getClientSideAliasName());

            // The loader gets a callback holding this fragment, the row view and the record. The
            // drawable returned may be null, which is why the appearance calls below check
            // iconImg.
            Drawable iconImg = DeviceIconLoader.loadIcon(getActivity(),
                    recordItem, new DeviceIconCallback(this, deviceChildView, recordItem));
            deviceChildView.setLeftImage(iconImg);

            // The online state comes from connectionManager, which is set in onCreateView.
            if (connectionManager.isOnline(recordItem.getUuid())) {
                if (iconImg != null) {
                    UiUtils.setOnlineAppearance(deviceChildView.getLeftImage());
                }
                UiUtils.setOnlineAppearance(deviceChildView.getTitle());
            } else {// offline
                if (iconImg != null) {
                    UiUtils.setOfflineAppearance(deviceChildView.getLeftImage());
                }
                UiUtils.setOfflineAppearance(deviceChildView.getTitle());
            }
            // The row carries its DeviceRecord as the tag, because the shared click listener is
            // built with only the fragment.
            deviceChildView.setTag(recordItem);

            deviceChildView.setBackgroundResource(R.drawable.list_selector);
            deviceChildView.setOnClickListener(new DeviceItemClickListener(this));

            itemContainer.addView(deviceChildView);
        }
    }

    private void addZipCodeItem() {
        SettingsTextItemView settingsTextItemView = new SettingsTextItemView(getActivity());
        settingsTextItemView.setBackgroundResource(R.drawable.list_selector);
        // The label reads "zip code" for country code "us" and "postal code" otherwise.
        if (ChannelLocaleUtils.getCountryCode().equals("us")) {
            settingsTextItemView.setMainText(getString(R.string.IDMR_TEXT_SETTINGS_ZIP_CODE));
        } else {
            settingsTextItemView.setMainText(getString(R.string.IDMR_TEXT_SETTINGS_POSTAL_CODE));
        }
        settingsTextItemView.setSubText(ChannelsUtils.getZipCode(getActivity()));
        settingsTextItemView.setOnClickListener(new ZipCodeClickListener(this));
        itemContainer.addView(settingsTextItemView);

        SettingsDividerView settingsDividerView = new SettingsDividerView(getActivity());
        itemContainer.addView(settingsDividerView);
    }



    private void addProviderItem() {
        SettingsTextItemView settingsTextItemView = new SettingsTextItemView(getActivity());
        // When the current country is "jp", the label uses the country-settings string instead of
        // the provider string.
        if (ChannelsUtils.getCurrentCountry().equals("jp")) {
            settingsTextItemView.setMainText(getActivity().getString(R.string.IDMR_TEXT_SETTINGS_COUNTRYSETTINGS));
        } else {
            settingsTextItemView.setMainText(getString(R.string.IDMR_TEXT_SETTINGS_PROVIDER));
        }
        settingsTextItemView.setBackgroundResource(R.drawable.list_selector);
        settingsTextItemView.setSubText(ChannelsUtils.getProviderName(getActivity()));
        settingsTextItemView.setOnClickListener(new ProviderClickListener(this));
        itemContainer.addView(settingsTextItemView);

        SettingsDividerView settingsDividerView = new SettingsDividerView(getActivity());
        itemContainer.addView(settingsDividerView);
    }

    private void addChannelGuideItem() {
        Logger.debug(CLASS_TAG, "addChannelSettingsItem");
        SettingsTextOnlyItemView settingsTextOnlyItemView = new SettingsTextOnlyItemView(getActivity());
        settingsTextOnlyItemView.setBackgroundResource(R.drawable.list_selector);
        settingsTextOnlyItemView.setText(getString(R.string.IDMR_TEXT_SETTINGS_CHANNEL_PROGRAMGUIDE));
        settingsTextOnlyItemView.setOnClickListener(new ChannelGuideClickListener(this));
        itemContainer.addView(settingsTextOnlyItemView);

        SettingsDividerView settingsDividerView = new SettingsDividerView(getActivity());
        itemContainer.addView(settingsDividerView);
    }

    private void addResetChannelItem() {
        Logger.debug(CLASS_TAG, "addUpdateChannelListItem");
        SettingsTextOnlyItemView settingsTextOnlyItemView = new SettingsTextOnlyItemView(getActivity());
        settingsTextOnlyItemView.setBackgroundResource(R.drawable.list_selector);
        settingsTextOnlyItemView.setText(getString(R.string.IDMR_TEXT_RESET_CHANNEL));
        settingsTextOnlyItemView.setOnClickListener(new ResetChannelClickListener(this));
        itemContainer.addView(settingsTextOnlyItemView);

        SettingsDividerView settingsDividerView = new SettingsDividerView(getActivity());
        itemContainer.addView(settingsDividerView);
    }

    private void addMobilePlayerItem() {
        Logger.debug(CLASS_TAG, "addMobilePlayerListItem");
        // Availability is judged from the records registered for the watch category.
        MobilePlayerAvailability availability = new MobilePlayerAvailability(getActivity(),
                DeviceRecordUtil.getDeviceRecords(getActivity(), DeviceRecordUtil.FuntionCategory.WATCH));

        // When mobile play is unsupported or has no target device, neither a row nor a divider is
        // added. removeLastItem then strips the divider after the reset row.
        if (!availability.isSupported() || !availability.hasTargetDevice()) {
            return;
        }
        SettingsTextItemView settingsTextItemView = new SettingsTextItemView(getActivity());
        settingsTextItemView.setBackgroundResource(R.drawable.list_selector);
        settingsTextItemView.setMainText(getActivity().getString(R.string.IDMR_TEXT_TERR_MOBILE_SETTINGS));

        String settingStatus = MobilePlayerSettings.getSettingName(getActivity());
        // An empty setting name shows the IDMR_TEXT_NOT_SETTING string instead.
        if(TextUtils.isEmpty(settingStatus)){
            settingsTextItemView.setSubText(getActivity().getString(R.string.IDMR_TEXT_NOT_SETTING));
        }else{
            settingsTextItemView.setSubText(settingStatus);
        }
        // This listener receives the row view as well as the fragment.
        settingsTextItemView.setOnClickListener(new MobilePlayerClickListener(this, settingsTextItemView));
        itemContainer.addView(settingsTextItemView);

        SettingsDividerView settingsDividerView = new SettingsDividerView(getActivity());
        itemContainer.addView(settingsDividerView);
    }

    private void addDeviceCategoryHeader() {
        Logger.debug(CLASS_TAG, "addDeviceChannelSettingsCategory");
        SettingsCategoryHeaderView settingsCategoryHeaderView = new SettingsCategoryHeaderView(getActivity());
        settingsCategoryHeaderView.setCategory(R.string.IDMR_TEXT_TV_CHANNEL_SETTINGS);
        itemContainer.addView(settingsCategoryHeaderView);
    }

    final void startSetup(DeviceRecord recordItem) {
        // The callback holds this fragment and the record being set up.
        ConnectionSequence.startConnection(getActivity(), recordItem, new DeviceConnectCallback(this, recordItem));
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_SETTINGS_CHANNEL_PROGRAMGUIDE;
    }

    /**
     * Holds only weak references. If either the activity or the fragment has been collected, the
     * event is dropped.
     */
    static class ConnectionListener implements DeviceDetectionAssistant.DeviceDetectionListener {
        private WeakReference<FragmentActivity> activityRef;
        private WeakReference<SettingsChannelsScreenFragment> fragmentRef;

        ConnectionListener(FragmentActivity activity, SettingsChannelsScreenFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDeviceFound(String uuid) {
            FragmentActivity fragmentActivity = activityRef.get();
            final SettingsChannelsScreenFragment screenFragment = fragmentRef.get();
            if (fragmentActivity == null || screenFragment == null) {
                return;
            }
            // runOnUiThread makes the posted task run on the main thread, whichever thread
            // reported the device.
            fragmentActivity.runOnUiThread(new DeviceRecordReceiver(this, screenFragment));
        }

        @Override
        public void onDeviceLost(String uuid) {
            FragmentActivity fragmentActivity = activityRef.get();
            final SettingsChannelsScreenFragment screenFragment = fragmentRef.get();
            if (fragmentActivity == null || screenFragment == null) {
                return;
            }
            // A lost device posts a different task, RecordUpdateTask, under the same
            // weak-reference checks.
            fragmentActivity.runOnUiThread(new RecordUpdateTask(this, screenFragment));
        }
    }

    @Override
    protected void refresh() {
        // Refresh rebuilds the whole screen, just as onResume does.
        refreshContent();
    }

    @Override
    public String getContentKey() {
        return "settings_content_channel";
    }

}
