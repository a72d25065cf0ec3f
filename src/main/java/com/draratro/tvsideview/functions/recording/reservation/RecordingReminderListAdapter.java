/*
 * Adapts a reminder selection's airing list for a ListView, one row per airing, showing a combined
 * title, a start time with its duration range, and the channel. The list is taken once from the
 * select data in the constructor and read by index on each call. Rows reuse a recycled view when
 * one is given and otherwise inflate the reminder item layout.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.functions.recording.reservation.select.SelectItem;
import com.draratro.txp.data.epg.DateTimeUtils;

import java.util.List;

public class RecordingReminderListAdapter implements ListAdapter {

    /**
     * Backing list for every count, item and view lookup; position i in the ListView is index i
     * here.
     */
    public List<RecordingReminderSelectData.RecordingReminderSelectAiringData> airingData;
    public Context context;

    public RecordingReminderListAdapter(Context context, RecordingReminderSelectData selectData) {
        this.context = context;
        this.airingData = selectData.getRAiringData();
    }

    @Override
    public int getCount() {
        return airingData.size();
    }

    @Override
    public Object getItem(int i) {
        return airingData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they shift if the list changes; hasStableIds reports false
        // accordingly.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        RecordingReminderSelectData.RecordingReminderSelectAiringData airing = airingData.get(i);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            // Inflated with no parent, so layout params from the item XML root are not applied
            // against the list.
            convertView = inflater.inflate(R.layout.recording_reminder_select_item, null);
        }

        //title + subtitle
        TextView titleTextView = (TextView) convertView.findViewById(R.id.reser_select_item_title);
        String subtitle = airing.getSubTitle();
        // A null subtitle leaves the title alone; otherwise one space joins them, e.g. title News
        // and subtitle Night gives News Night.
        String displayTitleText = airing.getTitle() + ((subtitle == null) ? "" : " " + subtitle);
        titleTextView.setText(displayTitleText);

        TextView timeTextView = (TextView) convertView.findViewById(R.id.reser_select_item_time);
        String startTimeCsx = DateTimeUtils.convertToCsxDateFormat(airing.getStartTime());
        // Times are divided by 1000, so they are taken as milliseconds; a 1,800,000 ms gap gives
        // 1800 seconds for the range text.
        long durationsec = ((airing.getEndTime() - airing.getStartTime()) / 1000);
        DateTimeHelper helper = new DateTimeHelper(context, startTimeCsx);

        String displayTimeText = helper.getDisplayText() + " " + helper.formatRange(true, durationsec);
        timeTextView.setText(displayTimeText);

        TextView channelTextView = (TextView) convertView.findViewById(R.id.reser_select_item_channel);
        channelTextView.setText(airing.getChannel());

        return convertView;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType always returns 0, which stays below this count as long as
        // SelectItem.ItemType has at least one constant.
        return SelectItem.ItemType.values().length;
    }

    @Override
    public boolean isEmpty() {
        return airingData.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }
}
