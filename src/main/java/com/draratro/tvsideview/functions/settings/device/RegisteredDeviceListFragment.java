/*
 * Shows the devices already registered in a vertical column, which is rebuilt on every resume and
 * on refreshContent. DeviceSettingsUtils adds the rows in two groups; when neither group adds any,
 * a placeholder row and an add-device button appear. On resume the fragment also starts
 * SyncDevicesSequence with a callback that holds this fragment. The action bar item opens
 * SettingsDetailedActivity with the "settings_detail_unreg_devices" tag.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.functions.settings.SettingsTitlableScreenFragment;
import com.draratro.tvsideview.functions.settings.view.DeviceListItemView;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.chantoru.SyncDevicesSequence;

public class RegisteredDeviceListFragment extends SettingsTitlableScreenFragment {

    private static final String TAG = RegisteredDeviceListFragment.class.getSimpleName();

    private LinearLayout scrollRootView;
    private LinearLayout addDeviceButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Earlier views are removed from the container so layouts do not pile up when the view is
        // recreated.
        if (container != null) {
            container.removeAllViews();
        }
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.new_settings_registered_device_list_fragment, container, false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        scrollRootView = (LinearLayout)rootView.findViewById(R.id.scroll_root_view);
        // Vertical orientation makes the device rows added later stack top to bottom.
        scrollRootView.setOrientation(LinearLayout.VERTICAL);

        addDeviceButton = (LinearLayout)rootView.findViewById(R.id.add_device_button);
        addDeviceButton.setOnClickListener(new AddDeviceClickListener2(this));
    }


    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
        // The stored devices are shown at once, before the sync sequence starts.
        refreshDeviceList();
        startSyncDevices();
    }

    private void startSyncDevices() {
        SyncDevicesSequence.start(getActivity(), new SyncDevicesCallback(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(TAG, "onCreateOptionsMenu");

        // Clearing first keeps the add item from appearing twice across menu rebuilds.
        menu.clear();

        // This add-device item reuses the menu_id_refresh id, and onOptionsItemSelected matches on
        // that id.
        MenuItem addDevice = menu.add(Menu.NONE, R.id.menu_id_refresh, 0, com.draratro.beamly.R.string.IDMR_TEXT_REGIST_DEVICE);
        addDevice.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_add);
        addDevice.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            case R.id.menu_id_refresh:
                Intent intent = new Intent(getActivity(), SettingsDetailedActivity.class);
                intent.putExtra("settings_tag_detail_activity", "settings_detail_unreg_devices");
                startActivity(intent);
        }
        // Returns true for every item, so items that do not match are never passed to super.
        return true;
    }

    final void refreshDeviceList() {
        // Returns early for calls made while detached or before initViews has set the layouts.
        if (getActivity() == null) {
            return;
        }
        if (scrollRootView == null || addDeviceButton == null) {
            Logger.error(TAG, "ASSERT: LAYOUT is null");
            return;
        }

        // Old rows are cleared so that each refresh rebuilds the list rather than appending to it.
        if (scrollRootView.getChildCount() > 0) {
            scrollRootView.removeAllViews();
        }
        addDeviceButton.setVisibility(View.GONE);

        // Both helpers are called before their results are combined, so the || below can never
        // skip adding the second group.
        boolean hasDevice = DeviceSettingsUtils.addDeviceViews(getActivity(), scrollRootView);

        boolean hasDlnaRecentOrConnectedDevice = DeviceSettingsUtils.addDlnaDeviceViews(getActivity(), scrollRootView);

        hasDevice = hasDlnaRecentOrConnectedDevice || hasDevice;

        // With no device in either group, a default DeviceListItemView acts as a placeholder and
        // the add button is shown.
        if (!hasDevice) {
            scrollRootView.addView(new DeviceListItemView(getActivity()));
            addDeviceButton.setVisibility(View.VISIBLE);
        }

    }

    @Override public int getTitleResId() {
        return com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_ITEM_DEVICE_SETTINGS;
    }

    @Override protected void refreshContent() {
        refreshDeviceList();
    }

    @Override public String getContentTag() {
        return "settings_content_device";
    }
}
