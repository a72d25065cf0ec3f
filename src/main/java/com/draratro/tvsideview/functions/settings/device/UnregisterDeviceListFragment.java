package com.draratro.tvsideview.functions.settings.device;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ui.DeviceIconCache;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.functions.settings.device.registration.RegistrationActivity;
import com.draratro.tvsideview.util.BitmapUtils;

import java.util.List;

import ui.widgets.CategoryView;
import ui.widgets.DefaultCardLayout;

/**
 * The fragment class which shows a UI to unregister devices(TV and IR device).
 *
 */
public class UnregisterDeviceListFragment extends Fragment implements DeviceSettingsHelper.DeviceActionListener {

    /**
     * The log output tag.
     */
    public static final String TAG = "c";

    /** The device what we want to unregister */
    public DeviceRecord deviceRecord;

    /**
     * Both views are set in bindViews, and refreshDeviceViews uses them.
     */
    public LinearLayout listContainer;
    public TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears views already in the container. inflate is called with attachToRoot false, so the
        // fragment manager attaches the returned view itself.
        if (container != null) {
            container.removeAllViews();
        }

        View view = inflater.inflate(R.layout.irs103_unreg_device_list, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // The list is rebuilt on every resume, so it reflects devices changed on other screens.
        refreshDeviceViews();
    }

    /**
    * Should be called when we refresh the contents.
    *
    */
   private void refreshDeviceViews() {

       // Reset to the list state first. The empty message appears only if both sections add
       // nothing.
       listContainer.setVisibility(View.VISIBLE);
       emptyView.setVisibility(View.GONE);

       if (listContainer == null) {
           return;
       }

       if (listContainer.getChildCount() > 0) {
           listContainer.removeAllViews();
       }

       // The other devices section is added first, so it appears above the registered devices.
       boolean foundOther = addOtherDevicesSection();
       boolean foundRegistered = addRegisteredDevicesSection();

       if(!foundRegistered && !foundOther) {
           listContainer.setVisibility(View.GONE);
           emptyView.setVisibility(View.VISIBLE);
       }
   }

    /**
     * Binds and initialize all of UI components.
     *
     * @param view provides access to entry views of a visual layout interface in the layout.
     *
     */
    public final void bindViews(View view) {
        ((TextView)view.findViewById(R.id.irs103_empty_message)).setText(R.string.IDMR_TEXT_ONLY_CONTROL_REGISTERED_DEVICE);

        listContainer = (LinearLayout)view.findViewById(R.id.list_container);
        emptyView = (TextView)view.findViewById(R.id.empty_message);

        // Assumes the host activity is an AppCompatActivity.
        final ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.IDMR_TEXT_UNREGISTER_DEVICE);
        }

        // tell fragment manager that this fragment has options menu.
        setHasOptionsMenu(true);

        // Get target device by passed uuid and save it
        Bundle args = getArguments();
        // Requires arguments carrying "settings_device_uuid". The same key is used in
        // buildDeviceArguments and in result extras.
        String uuid = args.getString("settings_device_uuid");
        deviceRecord = ((TvSideView) getActivity().getApplication()).getRemoteClientManager().getRecord(uuid);
    }

    /**
     * Called when the device action has been confirmed.
     *
     */
    @Override
    public void onConfirmed() {
        finishWithResult();
    }

    /**
     * Called when the device action has been cancelled.
     *
     */
    @Override
    public void onCancelled() {
    }

    /**
     * Bundle the information of the selected device.<br>
     *
     * @return Bundle with information of device.
     */
    private Bundle buildDeviceArguments() {
        Bundle bundle = new Bundle();
        // set TV uuid.
        bundle.putString("settings_device_uuid", deviceRecord.getUuid());
        return bundle;
    }

    /**
     * Finishes the current fragment and returns for the calling fragment the passing result value.<br>
     *
     */
    public final void finishWithResult() {
        // Inside RegistrationActivity, goes back to the GeneralComplete scene with this device's
        // uuid. Any other host is finished.
        if (getActivity() instanceof RegistrationActivity) {
            final RegistrationActivity regiSelActivity = (RegistrationActivity) getActivity();
            regiSelActivity.showSceneBackwardWithArgs(RegistrationActivity.RegistSceneType.GeneralComplete, buildDeviceArguments());
        } else {
            getActivity().finish();
        }
    }

    /**
     * Hook method called when an activity you launched exits. <br>
     *
     * @param requestCode               The integer request code originally supplied to startActivityForResult().
     * @param resultCode                The integer result code returned by the child activity through its setResult().
     * @param data                      An Intent, which can return result data to the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // case when coming back from unregister device

        if (requestCode == 8192 && resultCode == 20480) {
            // Reached only for request code 8192, which onOptionsItemSelected uses, and result
            // 20480, which DeviceSelectionFragment sets. The list is rebuilt, then the returned
            // uuid is looked up in it.
            refreshDeviceViews();
            String uuid = data.getStringExtra("settings_device_uuid");
            DeviceRecord record = findDeviceByUuid(uuid);

            if (record != null) {
                // This fragment is the listener, so a confirmation ends in finishWithResult.
                DeviceSettingsHelper.handleDeviceSelection(getActivity(), deviceRecord, null, record, this);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     *
     * @param menu					The menu provided when the options menu has been created.
     * @param inflater			    The menu inflater.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem item = menu.add(0, R.id.action_unregister, 0, R.string.IDMR_TAG_UNREGISTER_DEVICE);
        item.setIcon(R.drawable.s104_selector_item_selector_increase);
        // This replaces the title given to menu.add.
        item.setTitle(getActivity().getString(R.string.IDMS_BUTTON_ADD));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hook method called when a menu item has been invoked.
     *
     * @param item			The menu item that was invoked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default: {
                // The detail tag depends on the host: "settings_detail_ir_unreg" in
                // RegistrationActivity, "settings_detail_unreg_devices" in
                // SettingsDetailedActivity. Other hosts launch nothing.
                if (item.getItemId() == R.id.action_unregister) {
                    // launch add device activity
                    if (getActivity() instanceof RegistrationActivity) {
                        Intent intent = new Intent(getActivity(), SettingsDetailedActivity.class);
                        intent.putExtra("settings_tag_detail_activity", "settings_detail_ir_unreg");
                        startActivityForResult(intent, 8192);
                    } else if (getActivity() instanceof SettingsDetailedActivity) {
                        Intent intent = new Intent(getActivity(), SettingsDetailedActivity.class);
                        intent.putExtra("settings_tag_detail_activity", "settings_detail_unreg_devices");
                        startActivityForResult(intent, 8192);
                    }
                }
            }
        }
        // Every item is reported as handled.
        return true;
    }

    /**
     * Adds the category of REGISTERED DEVICE header and list of IR devices to linear layout.
     *
     * @return true if list is generated, otherwise false.
     */
    public final boolean addRegisteredDevicesSection() {
        if (!(getActivity().getApplication() instanceof TvSideView)) {
            return false;
        }

        TvSideView avContentManager = (TvSideView) getActivity().getApplication();
        if (avContentManager == null) {
            return false;
        }

        // add "REGISTERED DEVICE" item
        final List<DeviceRecord> irDeviceRecords = DeviceSettingsHelper.getRegisteredIrDevices(avContentManager);
        if ((irDeviceRecords == null) || irDeviceRecords.isEmpty()) {
            return false;
        }

        // The header is added only when at least one registered IR device exists.
        final CategoryView categoryView = new CategoryView(getActivity());
        categoryView.setCategory(R.string.IDMR_TAG_REGISTERED_DEVICE);
        listContainer.addView(categoryView);

        // add list of "REGISTERED DEVICE" device list
        for (DeviceRecord deviceRecord : irDeviceRecords) {
            final DefaultCardLayout item = new DefaultCardLayout(getActivity());
            item.setTitle(deviceRecord.getClientAliasName());
            item.setSubTitle(deviceRecord.getIrDeviceManufacturerName());
            DeviceSettingsHelper.loadDeviceIcon(avContentManager ,item.getImageView(), deviceRecord);
            item.setTag(deviceRecord);
            item.setBackgroundResource(R.drawable.irs102_card_view_bg);
            // The listener gets the field this.deviceRecord, not the loop variable that shadows
            // it. The card's own record travels as its tag.
            item.setOnClickListener(DeviceSettingsHelper.createInputClickListener(getActivity(), this.deviceRecord, null, this));
            listContainer.addView(item);
        }

        return true;
    }

    /**
     * Adds the category of OTHER DEVICES header and list of other devices to linear layout.
     * The arguments to make a list, is first specified TV device
     *
     * @return true if list is generated, otherwise false.
     */
    public final boolean addOtherDevicesSection() {
        // This section is never shown inside RegistrationActivity.
        if (getActivity() instanceof RegistrationActivity) {
            return false;
        }

        if (!(getActivity().getApplication() instanceof TvSideView)) {
            return false;
        }

        TvSideView avContentManager = (TvSideView) getActivity().getApplication();
        if (avContentManager == null) {
            return false;
        }

        // get "OTHER DEVICES" list
        final List<DeviceRecord> otherDevicesRecords = DeviceSettingsHelper.getCompatibleDevices(avContentManager, this.deviceRecord);
        // An empty or null list adds neither header nor cards.
        if ((otherDevicesRecords == null) || otherDevicesRecords.isEmpty()) {
            return false;
        }

        // add "OTHER DEVICES" item
        if (DeviceSettingsHelper.isTvFeatureEnabledNonPhone(getActivity())) {
            final CategoryView categoryView2 = new CategoryView(getActivity());
            categoryView2.setCategory(R.string.IDMR_TEXT_OTHER_DEVICES);
            listContainer.addView(categoryView2);
        }

        // add list of "OTHER DEVICES" device list.
        for (DeviceRecord deviceRecord : otherDevicesRecords) {
            final DefaultCardLayout item = new DefaultCardLayout(getActivity());
            item.setTitle(deviceRecord.getClientAliasName());
            item.setSubTitle(DeviceRecordUtils.getServerUrl(deviceRecord));
            // The image is set twice: first the drawable returned now, then the one the callback
            // delivers later.
            item.setImage(DeviceIconCache.getDeviceIcon(getActivity(), deviceRecord, new BitmapUtils.DrawableCallback() {
                @Override
                public void onDrawableLoaded(Drawable drawable) {
                    item.setImage(drawable);
                }
            }));
            item.setTag(deviceRecord);
            item.setBackgroundResource(R.drawable.irs102_card_view_bg);
            item.setOnClickListener(DeviceSettingsHelper.createInputClickListener(getActivity(), this.deviceRecord, null, this));
            listContainer.addView(item);
        }

        return true;
    }

    /**
     * Finds data of device for specified uuid.
     *
     * @return DeviceRecord of the specified uuid.
     */
    public final DeviceRecord findDeviceByUuid(String uuid) {

        // A null or empty uuid never matches.
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }

        if (getActivity() == null) {
            return null;
        }

        // find uuid in registered device list
        List<DeviceRecord> irDevices = DeviceSettingsHelper.getRegisteredIrDevices((TvSideView) getActivity().getApplication());
        // Registered IR devices are searched before compatible devices. The first uuid match wins.
        if (irDevices != null && !irDevices.isEmpty()) {
            for (DeviceRecord device : irDevices) {
                if (device.getUuid().equals(uuid)) {
                    return device;
                }
            }
        }

        // find uuid in other device list
        List<DeviceRecord> otherDevices = DeviceSettingsHelper.getCompatibleDevices((TvSideView) getActivity().getApplication(), this.deviceRecord);
        if (otherDevices != null && !otherDevices.isEmpty()) {
            for (DeviceRecord device : otherDevices) {
                if (device.getUuid().equals(uuid)) {
                    return device;
                }
            }
        }

        return null;
    }
}
