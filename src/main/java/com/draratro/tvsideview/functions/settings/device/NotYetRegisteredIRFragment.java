/*
 * Shows remote devices not yet registered in a ListView backed by the devices field, with a
 * description, a section header and an add-remote-device row. Row clicks go to
 * DeviceItemClickListener and the add row to AddDeviceClickListener, both constructed with this
 * fragment. The list is loaded when the view is created and reloaded on each resume. Both steps
 * clear and refill the same list object the adapter was built over, so notifyDataSetChanged is all
 * that is needed to redraw it.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

public class NotYetRegisteredIRFragment extends Fragment {

    private DeviceListAdapter adapter;
    /**
     * Final so the adapter keeps the same list object; updates clear and refill it instead of
     * replacing it.
     */
    private final List<DeviceRecord> devices = new ArrayList<DeviceRecord>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            container.removeAllViews();
        }
        View view = inflater.inflate(R.layout.ir_device_list, container, false);

        // A null result leaves the list empty rather than failing.
        List<DeviceRecord> tmp = DeviceSettingsUtils.getUnregisteredRemoteDevices((TvSideView) getActivity().getApplication());

        devices.clear();
        if (tmp != null) {
            devices.addAll(tmp);
        }

        adapter = new DeviceListAdapter(getActivity(), com.draratro.beamly.R.layout.ui_common_list_2_line_e, devices);

        ListView list = (ListView) view.findViewById(R.id.device_list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new DeviceItemClickListener(this));

        // Configure descriptions
        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(com.draratro.beamly.R.string.IDMR_TEXT_REMOTE_DEVICE_DESCRIPTION);
        TextView sectionHeader = (TextView) view.findViewById(com.draratro.beamly.R.id.section_header_text);
        sectionHeader.setText(com.draratro.beamly.R.string.IDMR_TEXT_REMOTE_DEVICE);

        // Configure "add remote" item
        View addRemoteDeviceBtn = view.findViewById(com.draratro.beamly.R.id.list_item_root);
        addRemoteDeviceBtn.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
        ImageView leftIcon = (ImageView) addRemoteDeviceBtn.findViewById(com.draratro.beamly.R.id.list_item_image_left);
        leftIcon.setImageResource(com.draratro.beamly.R.drawable.ic_list_left_add);
        TextView addRemoteDeviceText = (TextView) addRemoteDeviceBtn.findViewById(com.draratro.beamly.R.id.list_item_text_1);
        addRemoteDeviceText.setText(com.draratro.beamly.R.string.IDMR_TEXT_ADD_REMOTE_DEVICE);
        addRemoteDeviceBtn.setOnClickListener(new AddDeviceClickListener(this));

        setActionBarTitle(com.draratro.beamly.R.string.IDMR_TEXT_REGIST_DEVICE);

        return view;
    }

    /**
     * Sets the title only when the host is an AppCompatActivity.
     */
    private void setActionBarTitle(int resId) {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            supportActionBar.setTitle(resId);
        }
    }

    /**
     * adapter is set because onCreateView runs before onResume; reloading here lets the list
     * reflect changes made on screens opened from it.
     */
    @Override
    public void onResume() {
        super.onResume();
        List<DeviceRecord> tmp = DeviceSettingsUtils.getUnregisteredRemoteDevices((TvSideView) getActivity().getApplication());

        devices.clear();
        if (tmp != null) {
            devices.addAll(tmp);
        }

        adapter.notifyDataSetChanged();
    }
}
