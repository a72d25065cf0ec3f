/*
 * Shows the completion screen after an IR device is registered. On creation it passes the device
 * from LastRegisteredDeviceHolder to DeviceSettingsUtils.sendRegistrationResult. The view then
 * shows a finish message, the device's large icon when IrRemoteManager can supply one, its alias
 * name, and an OK button whose listener gets this fragment and the device. The holder is read once
 * in each step.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.remote.ir.IrRemoteManager;

public class IRDeviceRegistrationFragment extends Fragment {

    /**
     * Returned by getDeviceIconResId when no icon can be resolved; the image view then keeps what
     * the layout gives it.
     */
    private static final int NO_ICON = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; getActivity is already set because a fragment is attached
        // before onCreate.
        registerLastDevice();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.IDMR_TEXT_COMMON_REGISTRATION_STRING);
        }

        // Clears views left in the container before inflating.
        if (container != null) {
            container.removeAllViews();
        }
        View view = inflater.inflate(com.draratro.tvsideview.phone.R.layout.new_settings_device_complete_registration,
                container, false);
        bindViews(view);
        return view;
    }

    /**
     * Hands the last registered device to {@link DeviceSettingsUtils}.
     * Called from {@link #onCreate(Bundle)}.
     */
    private void registerLastDevice() {
        DeviceRecord device = LastRegisteredDeviceHolder.getLastDevice();
        DeviceSettingsUtils.sendRegistrationResult(getActivity(), device);
    }

    private void bindViews(View view) {
        TextView tv = (TextView) view.findViewById(com.draratro.tvsideview.phone.R.id.registration_complete_message);
        tv.setText(R.string.IDMR_TEXT_SETTINGS_FINISH_DEVICE_REGISTRATION_MESSAGE_STRING);

        // If the holder returns null, the name stays unset, the icon lookup returns NO_ICON and
        // the OK listener receives null.
        DeviceRecord device = LastRegisteredDeviceHolder.getLastDevice();

        // Device icon
        ImageView iconView = (ImageView) view.findViewById(R.id.device_thumbnail);
        int iconResId = getDeviceIconResId(device);
        if (iconResId != NO_ICON) {
            iconView.setImageResource(iconResId);
        }

        TextView deviceNameView = (TextView) view.findViewById(R.id.device_name);
        if (deviceNameView != null && device != null) {
            deviceNameView.setText(device.getClientSideAliasName());
        }

        Button button = (Button) view.findViewById(com.draratro.tvsideview.phone.R.id.ok_button);
        button.setText(R.string.IDMR_TEXT_COMMON_OK_STRING);
        button.setOnClickListener(new OkClickListener2(this, device));
    }

    /**
     * Checks in turn for the activity, a TvSideView application, the IR manager, the device and
     * its UUID, and returns NO_ICON at the first one missing. Otherwise it asks IrRemoteManager
     * for the large icon of that UUID.
     */
    private int getDeviceIconResId(DeviceRecord device) {

        if (getActivity() == null) {
            return NO_ICON;
        }
        if (!(getActivity().getApplication() instanceof TvSideView)) {
            return NO_ICON;
        }

        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        if (tvSideView == null) {
            return NO_ICON;
        }

        IrRemoteManager irManager = tvSideView.getIrRemoteManager();
        if (irManager == null) {
            return NO_ICON;
        }

        if (device == null) {
            return NO_ICON;
        }

        String deviceUuid = device.getUuid();
        if (deviceUuid == null) {
            return NO_ICON;
        }

        // The manager's value is returned as is, so -1 from it would also be treated as no icon.
        return irManager.getLargeIconId(deviceUuid);
    }
}
