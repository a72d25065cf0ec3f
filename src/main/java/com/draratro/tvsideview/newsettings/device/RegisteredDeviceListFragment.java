/*
 * Shows the registered devices inside a settings screen. Each resume rebuilds a vertical
 * container. DeviceListHelper adds primary and then secondary device rows to it. If neither call
 * reports a device, a NoDeviceView and an add-device button are shown. The add button and menu
 * item 100 both lead to registering a new device.
 */
package com.draratro.tvsideview.newsettings.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.newsettings.SettingsTitlableScreenFragment;
import com.draratro.tvsideview.newsettings.common.NoDeviceView;
import com.draratro.tvsideview.phone.R;

public class RegisteredDeviceListFragment extends SettingsTitlableScreenFragment {
    private static final String TAG = RegisteredDeviceListFragment.class.getSimpleName();

    private LinearLayout scrollRootView;

    private LinearLayout addDeviceButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }

        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.new_settings_registered_device_list_fragment, viewGroup, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        scrollRootView = (LinearLayout) view.findViewById(R.id.scroll_root_view);
        // Vertical, so the device rows stack.
        scrollRootView.setOrientation(LinearLayout.VERTICAL);
        addDeviceButton = (LinearLayout) view.findViewById(R.id.add_device_button);
        // AddDeviceClickListener gets this fragment.
        addDeviceButton.setOnClickListener(new AddDeviceClickListener(this));
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
        updateDeviceList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Logger.debug(TAG, "onCreateOptionsMenu");
        menu.clear();
        // The fixed id 100 is matched in onOptionsItemSelected, so the two must change together.
        MenuItem item = menu.add(Menu.NONE, 100, 0, R.string.IDMR_TEXT_REGIST_DEVICE);
        item.setIcon(R.drawable.ic_actionbar_add);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
        case 100:
            // Opens the screen that lists devices not yet registered.
            startActivity(new Intent(getActivity(), NotYetRegisteredDeviceListActivity.class));
            break;
        default:
            break;
        }

        return true;
    }

    private void updateDeviceList() {
        // The views exist only after onCreateView; without them the method logs and does nothing.
        if (scrollRootView == null || addDeviceButton == null) {
            Logger.error(TAG, "ASSERT: LAYOUT is null");
            return;
        }
        if (0 < scrollRootView.getChildCount()) {
            scrollRootView.removeAllViews();
        }
        // Hidden by default; it is shown only when no device was added.
        addDeviceButton.setVisibility(View.GONE);

        boolean registered = DeviceListHelper.addPrimaryDevices(getActivity(), scrollRootView);
        // The secondary call comes before the OR, so it always runs; with the order swapped, a
        // true primary result would skip the secondary devices.
        registered = DeviceListHelper.addSecondaryDevices(getActivity(), scrollRootView) || registered;

        if (!registered) {
            NoDeviceView view = new NoDeviceView(getActivity());
            scrollRootView.addView(view);
            addDeviceButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_SETTINGS_ITEM_DEVICE_SETTINGS;
    }
}
