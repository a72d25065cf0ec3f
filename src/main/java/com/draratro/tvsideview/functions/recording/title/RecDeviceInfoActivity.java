/*
 * onCreate attaches an empty two-line adapter to the list. onResume replaces its contents with the
 * records DeviceRecordUtil returns for the RECORDING_TITLE category, so a device added, removed or
 * renamed on another screen shows up once the user comes back. Each row shows the record's
 * client-side alias name on the first line and its model name on the second.
 */
package com.draratro.tvsideview.functions.recording.title;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.fragmentevents.FragmentEventsActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.util.DeviceRecordUtil;

import java.util.ArrayList;

/**
 * Device information of the recording lists: one row per device of the RECORDING_TITLE category,
 * its name and model. The list is read again each time the screen comes back.
 */
public class RecDeviceInfoActivity extends FragmentEventsActivity {

    /**
     * Created in onCreate, which the lifecycle always runs before onResume, so onResume can use it
     * without a null check.
     */
    public ArrayAdapter<DeviceRecord> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rec_device_info);
        initToolbarAndTabs();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.IDMR_TEXT_DEVICE_INFO);
        }

        // The platform layout simple_list_item_2 holds text1 and text2. Naming text1 as the text
        // field lets super.getView inflate and recycle the row, after which both lines are
        // overwritten.
        adapter = new ArrayAdapter<DeviceRecord>(this, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<DeviceRecord>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super fills text1 with the record's toString; the lines below replace it with
                // the alias and add the model name.
                View view = super.getView(position, convertView, parent);
                DeviceRecord record = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(record.getClientSideAliasName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(record.getModelName());
                return view;
            }
        };
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps rows from piling up. Without it, two recorders and three resumes
        // would leave six rows.
        adapter.clear();
        adapter.addAll(DeviceRecordUtil.getRecordsForCategory(this, DeviceRecordUtil.FuntionCategory.RECORDING_TITLE));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing returns to the screen underneath; returning true marks the event as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
