/*
 * Lists the devices that can be chosen as an input for one target device, found by the UUID in the
 * fragment arguments. Home devices come first under an optional header and are left out inside
 * RegistrationActivity; remote devices follow under their header. An empty message replaces the
 * list when neither section adds rows. The list is rebuilt on each resume and after an add-device
 * result. Row clicks and newly added devices go through DeviceSettingsUtils with this fragment as
 * registration listener. A finished registration either moves RegistrationActivity to its
 * completion scene or closes the host.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordHelper;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.functions.settings.item.DeviceItemView;
import com.draratro.tvsideview.functions.settings.item.SettingsCategoryHeaderView;
import com.draratro.tvsideview.functions.settings.device.legacy.DeviceIconLoader;
import com.draratro.tvsideview.functions.settings.device.registration.RegistrationActivity;
import com.draratro.tvsideview.phone.R;

import java.util.List;

public class ExternalInputCandidateDeviceListFragment extends Fragment
        implements DeviceSettingsUtils.RegistrationListener {

    private static final String logTag = ExternalInputCandidateDeviceListFragment.class
            .getSimpleName();

    /**
     * Holds the generated headers and device rows; refreshList empties and refills it.
     */
    LinearLayout listContainer;
    /**
     * Shown instead of listContainer when neither section adds rows.
     */
    TextView emptyView;

    // 指定で渡された外部入力先 DeviceRecord。
    DeviceRecord deviceRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears views left in the container before inflating; the view is inflated with
        // attachToRoot false, so it is not attached here.
        if (container != null) {
            container.removeAllViews();
        }
        View view = inflater.inflate(R.layout.new_settings_device_external_input_candidate_devices, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View v) {

        TextView hintTextView = (TextView) v.findViewById(R.id.external_input_candidate_devices_hint);
        hintTextView.setText(com.draratro.beamly.R.string.IDMR_TEXT_ADD_CONNECT_DEVICE_MESSAGE);

        listContainer = (LinearLayout) v.findViewById(R.id.external_input_candidate_devices_list);
        emptyView = (TextView) v.findViewById(R.id.external_input_candidate_devices_empty);

        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(com.draratro.beamly.R.string.IDMR_TEXT_ADD_CONNECT_DEVICE);
        }

        // Needed so onCreateOptionsMenu runs and the add action appears.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // getArguments is dereferenced directly, so the fragment must be created with an arguments
        // bundle.
        String wkDeviceUuid = args.getString("settings_device_uuid");
        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        deviceRecord = tvSideView.getDeviceRecordManager().findByUuid(wkDeviceUuid);
    }

    /**
     * Appends home-device rows and returns whether any were added; refreshList combines this with
     * addRemoteDevices to choose between the list and the empty message.
     */
    private boolean addHomeDevices() {

        if (getActivity() instanceof RegistrationActivity) {
            return false;
        }

        if (!(getActivity().getApplication() instanceof TvSideView)) {
            return false;
        }

        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        if (tvSideView == null) {
            return false;
        }

        // Candidates are computed relative to deviceRecord, the target device.
        List<DeviceRecord> devices = DeviceSettingsUtils.getHomeDevices(tvSideView, deviceRecord);
        if (devices == null || devices.isEmpty()) {
            return false;
        }

        // Unlike the remote section, the home header is optional and depends on
        // shouldShowHomeHeader.
        if (DeviceSettingsUtils.shouldShowHomeHeader(getActivity())) {
            SettingsCategoryHeaderView section = new SettingsCategoryHeaderView(getActivity());
            section.setCategory(com.draratro.beamly.R.string.IDMR_TEXT_HOME_DEVICE);
            listContainer.addView(section);
        }

        for (DeviceRecord physicalDevice : devices) {

            DeviceItemView deviceItem = new DeviceItemView(getActivity());
            deviceItem.setTitle(physicalDevice.getClientSideAliasName());
            deviceItem.setSubTitle(DeviceRecordHelper.getSubTitle(physicalDevice));
            // The icon loader receives a callback holding this fragment and this row.
            deviceItem.setImage(DeviceIconLoader.loadIcon(getActivity(), physicalDevice, new ThumbnailCallback(this, deviceItem)));
            // The click listener is created without the row's device, so the tag is the only
            // per-row link to the record.
            deviceItem.setTag(physicalDevice);
            deviceItem.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
            deviceItem.setOnClickListener(DeviceSettingsUtils.createDeviceClickListener(getActivity(), deviceRecord, null, this));

            listContainer.addView(deviceItem);
        }

        return true;
    }

    /**
     * Appends remote-device rows in every host activity; it always adds its header when there are
     * rows, and the subtitle is the IR manufacturer name.
     */
    private boolean addRemoteDevices() {

        if (!(getActivity().getApplication() instanceof TvSideView)) {
            return false;
        }

        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        if (tvSideView == null) {
            return false;
        }

        List<DeviceRecord> devices = DeviceSettingsUtils.getRemoteDevices(tvSideView);
        if (devices == null || devices.isEmpty()) {
            return false;
        }

        SettingsCategoryHeaderView section = new SettingsCategoryHeaderView(getActivity());
        section.setCategory(com.draratro.beamly.R.string.IDMR_TEXT_REMOTE_DEVICE);
        listContainer.addView(section);

        for (DeviceRecord remoteDevice : devices) {

            DeviceItemView deviceItem = new DeviceItemView(getActivity());
            deviceItem.setTitle(remoteDevice.getClientSideAliasName());
            deviceItem.setSubTitle(remoteDevice.getIrDeviceManufacturerName());
            // The thumbnail is loaded straight into the row's image view rather than returned.
            DeviceSettingsUtils.loadRemoteThumbnail(tvSideView, deviceItem.getImageView(), remoteDevice);
            deviceItem.setTag(remoteDevice);
            deviceItem.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
            deviceItem.setOnClickListener(DeviceSettingsUtils.createDeviceClickListener(getActivity(), deviceRecord, null, this));
            listContainer.addView(deviceItem);
        }

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the register-device action and always shows it in the action bar.
        MenuItem item = menu.add(0, R.id.menu_id_add, 0, com.draratro.beamly.R.string.IDMR_TEXT_REGIST_DEVICE);
        item.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_add);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_id_add:

                // The screen opened depends on the host: the IR-unregistered screen inside
                // RegistrationActivity, the unregistered-devices screen inside
                // SettingsDetailedActivity, nothing elsewhere. Request code 8192 is matched in
                // onActivityResult.
                if (getActivity() instanceof RegistrationActivity) {

                    Intent intent = new Intent(getActivity(), SettingsDetailedActivity.class);
                    intent.putExtra("settings_tag_detail_activity", "settings_detail_ir_unreg");
                    startActivityForResult(intent, 8192);

                } else if (getActivity() instanceof SettingsDetailedActivity) {

                    Intent intent = new Intent(getActivity(), SettingsDetailedActivity.class);
                    intent.putExtra("settings_tag_detail_activity", "settings_detail_unreg_devices");
                    startActivityForResult(intent, 8192);
                }

                return true;
            default:
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds on every resume so the list reflects records changed while away.
        refreshList();
    }

    private void refreshList() {

        // Resets to the list-visible state before rebuilding; the empty message returns only if
        // both sections add nothing.
        listContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        if (listContainer != null) {

            // Removes rows from the previous build so sections are not duplicated.
            if (listContainer.getChildCount() > 0) {
                listContainer.removeAllViews();
            }

            // Both calls always run, and their order puts home rows above remote rows.
            boolean b1 = addHomeDevices();
            boolean b2 = addRemoteDevices();

            if (b1 || b2) {

            } else {
                listContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    // ********************************************************
    // 登録完了時
    // ********************************************************

    @Override
    public void onRegistrationFinished() {
        // Called by DeviceSettingsUtils when a registration started with this fragment as listener
        // completes.
        finishWithResult();
    }

    /**
     * A cancelled registration leaves the list unchanged.
     */
    @Override
    public void onRegistrationCanceled() {
    }

    private void finishWithResult() {

        // Inside RegistrationActivity the flow continues to the general-complete scene with the
        // target UUID; any other host is closed.
        if (getActivity() instanceof RegistrationActivity) {

            ((RegistrationActivity) getActivity()).showScene(RegistrationActivity.RegistSceneType.GeneralComplete, buildResultBundle());
        } else {

            getActivity().finish();
        }
    }

    private Bundle buildResultBundle() {

        Bundle result = new Bundle();
        // Dereferences deviceRecord, so a target record must have been found in initViews.
        result.putString("settings_device_uuid", deviceRecord.getUuid());

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result 20480 for request 8192 counts as a newly added device; every result is still
        // passed on to super.
        if (requestCode == 8192
                && resultCode == 20480) {

            Logger.debug(logTag, "onActivityResult() and success");

            refreshList();

            // data is read without a check, so the returned intent must be non-null; a missing
            // UUID makes findDeviceByUuid return null and no registration starts.
            String regist_device_uuid = data.getStringExtra("settings_device_uuid");
            DeviceRecord regist_device = findDeviceByUuid(regist_device_uuid);

            if (regist_device != null) {
                // Registers the new device for the target, with this fragment receiving the
                // finished or cancelled callback.
                DeviceSettingsUtils.startRegistration(getActivity(), deviceRecord, null, regist_device, this);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Searches remote devices first, then the target's home devices, and returns the first UUID
     * match. It returns null for an empty UUID, a detached fragment or no match. Unlike
     * addHomeDevices, it searches home devices inside RegistrationActivity too.
     */
    private DeviceRecord findDeviceByUuid(String uuid) {

        if (TextUtils.isEmpty(uuid)) {
            return null;
        }

        if (getActivity() == null) {
            return null;
        }

        // remote
        List<DeviceRecord> remote_devices = DeviceSettingsUtils.getRemoteDevices((TvSideView) getActivity().getApplication());

        if (remote_devices != null && !remote_devices.isEmpty()) {

            for (DeviceRecord remote_device : remote_devices) {

                // equals is called on each record's UUID, so every listed record needs a non-null
                // UUID.
                if (remote_device.getUuid().equals(uuid)) {

                    return remote_device;
                }
            }
        }

        // home
        List<DeviceRecord> home_devices = DeviceSettingsUtils.getHomeDevices((TvSideView) getActivity().getApplication(), deviceRecord);

        if (home_devices != null && !home_devices.isEmpty()) {

            for (DeviceRecord home_device : home_devices) {

                if (home_device.getUuid().equals(uuid)) {

                    return home_device;
                }
            }
        }

        return null;
    }
}
