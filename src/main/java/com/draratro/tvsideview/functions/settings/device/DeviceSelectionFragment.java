/*
 * A fragment that confirms the selected device. When created, it passes the device held by
 * SelectedDeviceHolder to DeviceSettingsHelper.removeIrDeviceRecord. It then inflates a view with
 * that device's large icon and alias name. Its OK button returns the device's uuid under
 * "settings_device_uuid" with result code 20480 and finishes the host activity. onCreate runs
 * before onCreateView, so the helper call happens before bindViews reads the same holder again.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.remote.ir.IrRemoteManager;

/**
 * Shows the selected device and returns its uuid to the calling activity.
 *
 */
public class DeviceSelectionFragment extends Fragment {

    /**
     * Sentinel returned by getLargeIconId when any lookup step fails; bindViews then leaves the
     * image view with whatever the layout defines.
     */
    public static final int NO_ICON_ID = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be an AppCompatActivity; the title is set only when that
        // activity has a support action bar.
        final ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.IDMS_SUPPLEMENT_SET_CUSTOMIZE_ICON);
        }
        // Removes any views already in the container before inflating; inflate is told not to
        // attach, so the returned view is added by the fragment machinery.
        if (container != null) {
            container.removeAllViews();
        }

        View view = inflater.inflate(R.layout.irs101_device_selection_fragment, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        ((TextView)view.findViewById(R.id.tv_description)).setText(R.string.IDMR_TEXT_CONFIRM_COMPLETE_REGISTER);

        // May be null; the icon lookup and the name step both check for that, and the OK button
        // then returns a null uuid.
        DeviceRecord deviceRecord = SelectedDeviceHolder.getSelected();
        ImageView iconImage = (ImageView) view.findViewById(R.id.icon_image);
        int iconId = getLargeIconId(deviceRecord);
        if (iconId != NO_ICON_ID) {
            iconImage.setImageResource(iconId);
        }
        TextView deviceName = (TextView)view.findViewById(R.id.device_name);
        // The name is set only when the layout has the view and a device is selected; otherwise
        // the layout's text stays.
        if (deviceName != null && deviceRecord != null) {
            deviceName.setText(deviceRecord.getClientAliasName());
        }

        Button okButton = (Button)view.findViewById(R.id.ok_button);
        okButton.setText(R.string.IDMR_TEXT_OK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The 20480 result code and this extra key are the values
                // UnregisterDeviceListFragment.onActivityResult checks for after its 8192 request.
                data.putExtra("settings_device_uuid", deviceRecord != null ? deviceRecord.getUuid() : null);
                getActivity().setResult(20480, data);
                getActivity().finish();
            }
        });
    }

    /**
     * Walks activity, application, IR remote manager, record and uuid in that order, returning
     * NO_ICON_ID at the first missing link; only a non-null uuid reaches the manager.
     */
    public final int getLargeIconId(DeviceRecord deviceRecord) {
        if (getActivity() == null) {
            return NO_ICON_ID;
        }
        if (!(getActivity().getApplication() instanceof TvSideView)) {
            return NO_ICON_ID;
        }

        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        if (tvSideView == null) {
            return NO_ICON_ID;
        }

        IrRemoteManager manager = tvSideView.getIrRemoteManager();
        if (manager == null) {
            return NO_ICON_ID;
        }

        if (deviceRecord == null) {
            return NO_ICON_ID;
        }

        String uuid = deviceRecord.getUuid();
        if (uuid == null) {
            return NO_ICON_ID;
        }
        return manager.getLargeIconId(uuid);
    }

    public final void openDeviceDetail() {
        DeviceRecord deviceRecord = SelectedDeviceHolder.getSelected();
        DeviceSettingsHelper.removeIrDeviceRecord(getActivity(), deviceRecord);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the helper sees the selection before the fragment's own
        // creation completes.
        openDeviceDetail();
        super.onCreate(savedInstanceState);
    }
}
