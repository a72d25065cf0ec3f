/*
 * Completion screen for registering the current device as a remote device. onCreate saves the
 * device held by CurrentDeviceHolder through DeviceListHelper, before the base class's onCreate
 * runs. The view then shows a finish message and the device name. It also shows a thumbnail looked
 * up by model name in the app's RemoteCodeDatabase, and an OK button handled by
 * RegistrationDoneListener.
 */
package com.draratro.tvsideview.newsettings.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.remote.database.RemoteCodeDatabase;
import com.draratro.tvsideview.newsettings.common.NewSettingsDetailedFragment;
import com.draratro.tvsideview.phone.R;

public class IRDeviceRegistrationFragment extends NewSettingsDetailedFragment {
    /**
     * Value getRemoteCodeId returns when a lookup step is missing. The thumbnail is left as the
     * layout defines it whenever the id equals this value.
     */
    private static final int INVALID_ID = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBarTitle(R.string.IDMR_TEXT_COMMON_REGISTRATION_STRING);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saving in onCreate runs once for each fragment instance created, not on each view
        // inflation.
        registerDevice();

        super.onCreate(savedInstanceState);
    }

    private void registerDevice() {
        final DeviceRecord device = CurrentDeviceHolder.getCurrentDevice();
        DeviceListHelper.saveRemoteDevice(getActivity(), device);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_settings_device_complete_registration;
    }

    @Override
    protected void initViews(View view) {
        TextView titleView = (TextView)view.findViewById(R.id.registration_complete_message);
        titleView.setText(R.string.IDMR_TEXT_SETTINGS_FINISH_DEVICE_REGISTRATION_MESSAGE_STRING);

        DeviceRecord device = CurrentDeviceHolder.getCurrentDevice();
        ImageView topImage = (ImageView)view.findViewById(R.id.device_thumbnail);
        // The id from getRemoteCodeId is used directly as a drawable resource id.
        int id = getRemoteCodeId(device);
        if (id != INVALID_ID) {
            topImage.setImageResource(id);
        }

        TextView middleText = (TextView)view.findViewById(R.id.device_name);
        // The name is set only when both the view and a current device exist.
        if (middleText != null && device != null) {
            middleText.setText(device.getName());
        }

        Button button = (Button)view.findViewById(R.id.ok_button);
        button.setText(R.string.IDMR_TEXT_COMMON_OK_STRING);
        button.setOnClickListener(new RegistrationDoneListener(this));
    }

    /**
     * Returns INVALID_ID at the first missing piece: no activity, an application that is not a
     * TvSideView, no database, no device or no model name. Otherwise it returns whatever
     * findCodeId gives for the model name.
     */
    private int getRemoteCodeId(final DeviceRecord device) {
        if (getActivity() == null) {
            return INVALID_ID;
        }

        if (!(getActivity().getApplication() instanceof TvSideView)) {
            return INVALID_ID;
        }

        TvSideView app = (TvSideView)getActivity().getApplication();
        if (app == null) {
            return INVALID_ID;
        }

        RemoteCodeDatabase database = app.getRemoteCodeDatabase();
        if (database == null) {
            return INVALID_ID;
        }

        if (device == null) {
            return INVALID_ID;
        }

        String modelname = device.getModelName();
        if (modelname == null) {
            return INVALID_ID;
        }

        return database.findCodeId(modelname);
    }

}
