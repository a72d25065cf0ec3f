/*
 * Feeds SelectItem rows to a list. Each row's ItemType ordinal is its view type, so convertView is
 * reused only between rows of the same type. Header rows use the header layout and cannot be
 * tapped. Other rows use the item layout, filled by bindItem plus extra fields for the type. The
 * adapter reads the list it was given directly, and its observer methods keep nothing.
 */
package com.draratro.tvsideview.functions.recording.reservation.select;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.functions.recording.reservation.RepeatValues;
import com.draratro.tvsideview.functions.recording.reservation.select.SelectItem.ItemType;

import java.util.List;

public class SelectItemAdapter implements ListAdapter {

    public List<SelectItem> items;
    public Context context;

    public SelectItemAdapter(Context context, List<SelectItem> selectItems) {
        this.context = context;
        this.items = selectItems;
    }

    @Override
    public int getItemViewType(int position) {
        SelectItem item = items.get(position);
        // The ordinal ranges from 0 to 4, matching the five types from getViewTypeCount.
        // Reordering the enum changes the view types.
        return item.getType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return SelectItem.ItemType.values().length;
    }

    @Override
    public boolean isEnabled(int position) {
        // Turns the view type back into the enum. ITEM_* rows return true and HEADER_* rows return
        // false.
        ItemType itemType = ItemType.values()[getItemViewType(position)];
        switch (itemType) {
            case ITEM_NEW:
            case ITEM_MODIFY:
            case ITEM_OMAKASE:
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because the header rows are disabled.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position serves as the id, which fits hasStableIds returning false.
        return position;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemType itemType = ItemType.values()[getItemViewType(position)];
        SelectItem item = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (itemType)
        {
            case HEADER_MODIFY:
                // A recycled view has the same type, so it already uses the header layout.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.text_reservation_item_header, null);
                }
                TextView modifyHeaderText = (TextView) convertView.findViewById(R.id.textView_reservation_item_header_text);
                modifyHeaderText.setText(R.string.IDMR_TEXT_EDIT_PROGRAM_BY_ADDING_A_REC_START_MARGIN_OR_AN_EX_TIME_IN_CONFLICT_WITH_OTHER_PROGRAMS_PREEMPTIONS);
                TextView modifyHeaderTextLicense = (TextView) convertView.findViewById(R.id.textView_reservation_item_header_text_license);
                // Only the two header text views are filled.
                modifyHeaderTextLicense.setText(R.string.IDMR_TEXT_EQUAL);
                break;
            case HEADER_OMAKASE:
                if (convertView == null) {

                    convertView = inflater.inflate(R.layout.text_reservation_item_header, null);
                }
                TextView omakaseHeaderText = (TextView) convertView.findViewById(R.id.textView_reservation_item_header_text);
                omakaseHeaderText.setText(R.string.IDSS_TEXT_DETERMINE_DATE_AND_TIME);
                TextView headerTextLicense = (TextView) convertView.findViewById(R.id.textView_reservation_item_header_text_license);
                headerTextLicense.setText(R.string.IDMR_TEXT_OMAKASE_RECORDING_FUNCTION);
                break;
            case ITEM_OMAKASE:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.text_reservation_item, null);
                }
                // Fills the shared title, time and channel first, then sets the row label from the
                // item.
                bindItem(convertView, item);
                TextView omakaseLabel = (TextView) convertView.findViewById(R.id.textView_reservation_item_main_label);
                omakaseLabel.setText(item.getLabel());
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_reservation_item_image);
                // ITEM_OMAKASE rows need a reservation here.
                if (item.getReservation().isRecording())
                {
                    imageView.setImageResource(R.drawable.ic_ui_recording);
                    imageView.setContentDescription(context.getString(R.string.IDMR_TEXT_RECORDING));
                }
                else
                {
                    imageView.setImageResource(R.drawable.select_item_adapter_drawable1);
                    imageView.setContentDescription(context.getString(R.string.grid_tile_frame_1));
                }
                imageView.setVisibility(View.VISIBLE);
                break;
            case ITEM_NEW:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.text_reservation_item, null);
                }
                // New-reservation rows show only the shared title, time and channel.
                bindItem(convertView, item);
                break;
            case ITEM_MODIFY:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.text_reservation_item, null);
                }
                bindItem(convertView, item);
                TextView mainLabel = (TextView) convertView.findViewById(R.id.textView_reservation_item_main_label);
                mainLabel.setText(item.getLabel());
                ImageView statusImg = (ImageView) convertView.findViewById(R.id.imageView_reservation_item_image);
                // A reservation that is recording takes precedence. Otherwise a type of "reminder"
                // gets the reminder icon and anything else gets the reservation icon. getType must
                // not return null.
                if (item.getReservation().isRecording())
                {
                    statusImg.setImageResource(R.drawable.ic_ui_recording);
                    statusImg.setContentDescription(context.getString(R.string.IDMR_TEXT_RECORDING));
                }
                else if (item.getReservation().getType().equals("reminder"))
                {
                    statusImg.setImageResource(R.drawable.ic_ui_reminder);
                    statusImg.setContentDescription(context.getString(R.string.IDMR_TEXT_REMINDER));
                }
                else
                {
                    statusImg.setImageResource(R.drawable.ic_ui_reservation);
                    statusImg.setContentDescription(context.getString(R.string.IDMR_TEXT_RESERVATION));
                }
                statusImg.setVisibility(View.VISIBLE);

                // 重複マーク
                ImageView overlapImg = (ImageView) convertView.findViewById(R.id.imageView_reservation_item_overlap_icon);
                // Hiding the icon in the other branch clears the state left by a recycled
                // ITEM_MODIFY row.
                if (item.isOverlapping()) {
                    overlapImg.setImageResource(R.drawable.ic_ui_overlap);
                    overlapImg.setVisibility(View.VISIBLE);
                    overlapImg.setContentDescription(context.getString(R.string.IDMR_TEXT_PRIMARY_TUNER));
                } else {
                    overlapImg.setVisibility(View.GONE);
                }

                // 繰り返しの有無表示
                String repeat = item.getRepeat();
                TextView repeatLabel = (TextView) convertView.findViewById(R.id.textView_reservation_item_repeat);
                // The repeat text is blank when there is no repeat value or RepeatValues.isOn
                // accepts it. Otherwise it shows the resource text for that value.
                if (repeat == null || RepeatValues.isOn(repeat)) {
                    repeatLabel.setText("");
                } else {
                    repeatLabel.setText(RepeatValues.getResourceId(repeat));
                }
                break;

            default:
                break;
        }

        return convertView;
    }

    /**
     * Shared by all three ITEM_* rows and needs the item layout's title, time and channel views.
     */
    public final void bindItem(View convertView, SelectItem item) {
        TextView title = (TextView) convertView.findViewById(R.id.textView_reservation_item_title);
        title.setText(item.getTitle());

        TextView timeTextView = (TextView) convertView.findViewById(R.id.textView_reservation_item_time);
        bindTimeText(timeTextView, item);

        TextView channel = (TextView) convertView.findViewById(R.id.textView_reservation_item_channel);
        channel.setText(item.getChannelName());
    }

    /**
     * Combines the display text for the start time, a space, and the range formatted from the
     * duration. Both come from a DateTimeHelper built on the start string.
     */
    public final void bindTimeText(TextView timeTextView, SelectItem item) {
        DateTimeHelper helper = new DateTimeHelper(context, item.getStartDateTime());
        String text = helper.getDisplayText()
                + " "
                + helper.formatRange(true, item.getDurationSec());
        timeTextView.setText(text);
    }


}
