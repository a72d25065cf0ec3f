/*
 * Builds the list of devices offered as external inputs for the device held by
 * CurrentDeviceHolder. On each resume, updateListVisibility clears the LinearLayout and refills
 * it: registered devices first, optionally under a home header, then remote devices under their
 * own header. The empty text is shown when neither section adds anything. Rows carry their
 * DeviceRecord as the view tag and get click listeners from DeviceListHelper, built with the
 * current device and this fragment as callback. An action bar item that is always shown opens
 * NotYetRegisteredDeviceListActivity.
 */
package com.draratro.tvsideview.newsettings.device;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.newsettings.common.CategoryHeaderView;
import com.draratro.tvsideview.newsettings.common.DeviceRowView;
import com.draratro.tvsideview.newsettings.common.NewSettingsDetailedFragment;
import com.draratro.tvsideview.newsettings.device.legacy.DeviceIconLoader;
import com.draratro.tvsideview.phone.R;

import java.util.List;

public class ExternalInputCandidateDeviceListFragment extends NewSettingsDetailedFragment implements DeviceListCallback {

    LinearLayout listLayout;
    TextView emptyView;

    /**
     * Device whose external inputs are being set up. It is read once in initViews and passed to
     * DeviceListHelper for the registered-device query and for every row's click listener.
     */
    DeviceRecord deviceRecord;

    @Override
    protected int getLayoutResId() {
        return R.layout.new_settings_device_external_input_candidate_devices;
    }

    @Override
    protected void initViews(View view) {
        TextView hintView = (TextView) view.findViewById(R.id.external_input_candidate_devices_hint);
        hintView.setText(R.string.IDMR_TEXT_ADD_CONNECT_DEVICE_MESSAGE);

        listLayout = (LinearLayout)view.findViewById(R.id.external_input_candidate_devices_list);
        emptyView = (TextView)view.findViewById(R.id.external_input_candidate_devices_empty);

        setActionBarTitle(R.string.IDMR_TEXT_ADD_CONNECT_DEVICE);
        setHasOptionsMenu(true);

        deviceRecord = CurrentDeviceHolder.getCurrentDevice();
    }

    /**
     * Appends the registered-device section and returns whether it added rows. It returns false,
     * adding nothing, not even the header, when the application is not a TvSideView or the helper
     * returns null or an empty list.
     */
    private boolean addRegisteredDevices() {
        if (!(getActivity().getApplication() instanceof TvSideView)) {
            return false;
        }

        TvSideView app = (TvSideView)getActivity().getApplication();
        if (app == null) {
            return false;
        }

        List<DeviceRecord> devices = DeviceListHelper.getRegisteredDevices(app, deviceRecord);
        if (devices == null || devices.isEmpty()) {
            return false;
        }

        if (DeviceListHelper.shouldShowHomeHeader(getActivity())) {
            CategoryHeaderView header = new CategoryHeaderView(getActivity());
            header.setTitle(R.string.IDMR_TEXT_HOME_DEVICE);
            listLayout.addView(header);
        }

        for (DeviceRecord device : devices) {
            DeviceRowView itemView = new DeviceRowView(getActivity());
            itemView.setTitle(device.getName());
            itemView.setDescription(device.getDescription());
            itemView.setIcon(DeviceIconLoader.load(getActivity(), device, new DeviceIconCallback(this, itemView)));
            itemView.setTag(device);
            itemView.setBackgroundResource(R.drawable.list_selector);
            // Each row keeps its DeviceRecord in the tag set above. The listener itself is built
            // only from the current device and this fragment, not from the row's device.
            itemView.setOnClickListener(DeviceListHelper.createClickListener(getActivity(), deviceRecord, null, this));

            listLayout.addView(itemView);
        }

        return true;
    }

    /**
     * Same pattern as addRegisteredDevices, with four differences. The header is always added once
     * the list is non-empty, and the description comes from getRemoteDescription. The icon view is
     * filled by bindRemoteStatus instead of the icon loader, and no other icon is set on the row.
     */
    private boolean addRemoteDevices() {
        if (!(getActivity().getApplication() instanceof TvSideView)) {
            return false;
        }

        TvSideView app = (TvSideView)getActivity().getApplication();
        if (app == null) {
            return false;
        }

        List<DeviceRecord> devices = DeviceListHelper.getRemoteDevices(app);
        if (devices == null || devices.isEmpty()) {
            return false;
        }

        CategoryHeaderView header = new CategoryHeaderView(getActivity());
        header.setTitle(R.string.IDMR_TEXT_REMOTE_DEVICE);
        listLayout.addView(header);

        for (DeviceRecord device : devices) {
            DeviceRowView itemView = new DeviceRowView(getActivity());
            itemView.setTitle(device.getName());
            itemView.setDescription(device.getRemoteDescription());
            DeviceListHelper.bindRemoteStatus(app, itemView.getIconView(), device);
            itemView.setTag(device);
            itemView.setBackgroundResource(R.drawable.list_selector);
            itemView.setOnClickListener(DeviceListHelper.createClickListener(getActivity(), deviceRecord, null, this));

            listLayout.addView(itemView);
        }

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Id 100 is the value matched in onOptionsItemSelected. SHOW_AS_ACTION_ALWAYS keeps the
        // add icon on the action bar rather than in the overflow.
        MenuItem menuItem = menu.add(Menu.NONE, 100, Menu.NONE, R.string.IDMR_TEXT_REGIST_DEVICE);
        menuItem.setIcon(R.drawable.ic_actionbar_add);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true whatever the id. Only 100 starts an activity.
        switch (item.getItemId()) {
        case 100:
            startActivity(new Intent(getActivity(), NotYetRegisteredDeviceListActivity.class));
            break;
        default:
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume makes the list reflect current helper data after returning
        // from the activity opened by the add item.
        updateListVisibility();
    }

    private void updateListVisibility() {
        listLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        if (listLayout == null) {
            return;
        }

        // Removing old rows first keeps a resume from appending a second copy of both sections.
        if (listLayout.getChildCount() > 0) {
            listLayout.removeAllViews();
        }

        // Registered rows are added before the remote section. addRemoteDevices is evaluated
        // before the || check, so it always runs, even when the first section already has rows.
        boolean hasContent = addRegisteredDevices();
        if (addRemoteDevices() || hasContent) {
            hasContent = true;
        }

        // Example: an empty registered list and a null remote list make both calls return false,
        // so the list is hidden and the empty text shown.
        if (!hasContent) {
            listLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing. The list changes only when updateListVisibility runs on resume.
     */
    @Override
    public void onItemsChanged() {
    }

    /**
     * DeviceListCallback hook that closes the hosting activity.
     */
    @Override
    public void finishActivity() {
        getActivity().finish();
    }

}
