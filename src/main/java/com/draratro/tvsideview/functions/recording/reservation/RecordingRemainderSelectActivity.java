/*
 * onCreate reads the serialized selection data and finishes at once if it is absent. Otherwise it
 * sets up the toolbar with an up arrow and the reminder title, and fills a list through
 * RecordingReminderListAdapter over the same data. Row n maps to airing n of that data. The up
 * arrow finishes the screen.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import app.fragmentevents.FragmentEventsActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;

import detail.DetailNavigator;

/**
 * Lets the user pick one of the airings gathered for a recording reminder. The airings arrive in
 * the intent under RecordingRemainderIntentFactory.EXTRA_DATA_KEY; the chosen one opens its
 * program detail from the recording reminder.
 */
public class RecordingRemainderSelectActivity extends FragmentEventsActivity {

    /**
     * Set only in onCreate and read again by the row click listener, so it must stay set for as
     * long as the list is shown.
     */
    public RecordingReminderSelectData selectData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSerializableExtra gives null when the extra is absent, which the check below catches.
        selectData = (RecordingReminderSelectData) getIntent().getSerializableExtra(RecordingRemainderIntentFactory.EXTRA_DATA_KEY);
        // Without airings there is nothing to choose from.
        if (selectData == null) {
            finish();
            return;
        }
        setContentView(R.layout.rec_reminder_select);
        initToolbarAndTabs();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.IDMR_TEXT_REMINDER);
        }

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new RecordingReminderListAdapter(this, selectData));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as the airing index, so the adapter must list
                // the airings in the same order as selectData holds them.
                DetailNavigator.showProgramDetail(RecordingRemainderSelectActivity.this,
                        selectData.getRAiringData(position).getProgramDetailDataHolder(),
                        ActionLogUtil.Placement.TOPPICKS_SECOND_LAYER, null, null, true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home is the up arrow enabled in onCreate. Returning true marks the event as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
