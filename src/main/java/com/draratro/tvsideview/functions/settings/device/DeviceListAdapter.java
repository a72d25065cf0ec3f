/*
 * Turns a list of DeviceRecord entries into list rows. Each row shows the record's alias name, its
 * IR manufacturer name and an icon loaded through DeviceSettingsHelper. getView inflates a new row
 * or reuses a recycled one, then bindView fills it and stores the record as the row's tag so that
 * click handlers can read it back.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import java.util.List;

public class DeviceListAdapter extends ArrayAdapter<DeviceRecord> {
    public static final String TAG = "e";
    public final int layoutResId;
    public final LayoutInflater inflater;
    public final List<DeviceRecord> records;
    public final TvSideView app;

    public DeviceListAdapter(Context context, int resourceId, List<DeviceRecord> list) {
        super(context, resourceId, list);
        layoutResId = resourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the caller's own list object, so when the caller refills that list and calls
        // notifyDataSetChanged, the new entries show up here.
        records = list;
        // The cast requires the application object to be a TvSideView and throws
        // ClassCastException otherwise.
        app = (TvSideView) context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates with no parent only when no recycled row is offered, so the parent's layout
        // params are not applied to the new row.
        View view = convertView == null ? inflater.inflate(layoutResId, null) : convertView;
        DeviceRecord record = records.get(position);
        // A null entry returns the row without binding it, so a recycled row keeps whatever text,
        // icon and tag it already had.
        if (record == null) {
            return view;
        }

        bindView(view, record);
        return view;
    }

    public void bindView(View view, DeviceRecord record) {
        // DeviceListFragment's item click reads this tag to find out which record was tapped.
        view.setTag(record);
        view.setBackgroundResource(R.drawable.setting_press);

        final TextView textView = (TextView) view.findViewById(R.id.text_title);
        final TextView briefView = (TextView) view.findViewById(R.id.text_brief);
        final ImageView imageView = (ImageView) view.findViewById(R.id.img_dev_icon);

        textView.setText(record.getClientAliasName());
        briefView.setText(record.getIrDeviceManufacturerName());

        DeviceSettingsHelper.loadDeviceIcon(app, imageView, record);
    }
}
