/*
 * Lists the IR device records that DeviceSettingsHelper reports as unassigned and lets the user
 * pick one to delete. A header row opens the registration confirmation dialog. The devices list is
 * shared with the adapter: onCreateView and onResume both refill it in place, and onResume then
 * notifies the adapter, so onCreateView must run first. Picking a row removes that record, returns
 * its UUID to the hosting activity and finishes the activity.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment extends Fragment {
    public DeviceListAdapter adapter;
    /**
     * This same list instance is handed to the adapter, so it is cleared and refilled rather than
     * replaced.
     */
    public final List<DeviceRecord> devices = new ArrayList<>();

    private void setActionBarTitle(int resId) {
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(resId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            // Removes any views already in the container before this fragment's layout is inflated
            // against it.
            container.removeAllViews();
        }

        View view = inflater.inflate(R.layout.fragment_device_list, container, false);

        final List<DeviceRecord> unassigned = DeviceSettingsHelper.getUnassignedIrRecords((TvSideView) getActivity().getApplication());
        devices.clear();
        // A null result from the helper leaves the list empty rather than failing.
        if (unassigned != null) {
            devices.addAll(unassigned);
        }

        adapter = new DeviceListAdapter(getActivity(), R.layout.list_item_details, devices);

        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record comes from the tag that DeviceListAdapter.bindView set on the row,
                // not from the position.
                DeviceRecord device = (DeviceRecord) view.getTag();
                // The record is removed before the result is set, so the caller receives the UUID
                // of a record that is already gone.
                DeviceSettingsHelper.removeIrDeviceRecord(getActivity(), device);
                Intent intent = new Intent();

                // The UUID goes back under the key settings_device_uuid with result code 20480,
                // and then the activity closes.
                intent.putExtra("settings_device_uuid", device.getUuid());
                getActivity().setResult(20480, intent);
                getActivity().finish();
            }
        });

        ((TextView) view.findViewById(R.id.header_title)).setText(R.string.STRID_select_device_to_delete);
        ((TextView) view.findViewById(R.id.header_brief)).setText(R.string.STRID_remotex_31);

        // The header row reuses the img_dev_icon and text_title ids, so it is filled the same way
        // as a list row but with fixed resources.
        View clickable = view.findViewById(R.id.clickable_view);
        clickable.setBackgroundResource(R.drawable.setting_press);

        ImageView imgDevice = (ImageView) clickable.findViewById(R.id.img_dev_icon);
        imgDevice.setImageResource(R.drawable.device_ir_default);

        TextView textView = (TextView) clickable.findViewById(R.id.text_title);
        textView.setText(R.string.STRID_remotex);

        clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialogFactory.createDialog(getActivity()).show();
            }
        });

        setActionBarTitle(R.string.STRID_unreg_device_title);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        final List<DeviceRecord> records = DeviceSettingsHelper.getUnassignedIrRecords((TvSideView) getActivity().getApplication());
        devices.clear();
        if (records != null) {
            devices.addAll(records);
        }
        // Relies on the adapter created in onCreateView, which runs before onResume.
        adapter.notifyDataSetChanged();
    }
}
