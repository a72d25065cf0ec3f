/*
 * Shows one channel's edit rows: a channel-number row that opens a number dialog and writes the
 * chosen value back into its text, and an assignment row that opens ManualMappingActivity for the
 * current item. Both rows are inflated from channel_edit_layout and wired in initViews, which each
 * constructor calls right after inflating. The item must be set through setItem or
 * setItemAndUpdate before the assignment row is tapped, because its listener reads the item's URI
 * and title. updateAssignItem decides whether that row is visible and what text it shows.
 */
package com.draratro.tvsideview.functions.settings.channels.channellist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.functions.epg.manualmapping.ManualMappingActivity;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.phone.R;

public class ChannelEditLayout extends LinearLayout {

    public TextView numText;
    public LinearLayout assignItem;
    /**
     * Stored for callers through setPosition and getPosition; nothing in this class reads it.
     */
    public int position;
    public ChannelItem item;
    public final View.OnClickListener numClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog starts from the displayed number; if the callback returns an empty
            // number, the text stays as it is, per setNumText.
            ChannelsUtils.showChannelNumberDialog(
                    getContext(),
                    getDisplayChannelNumber(),
                    "",
                    new ChannelsUtils.ChannelNumberCallback() {
                        @Override
                        public void onChannelNumberSet(String channelNum) {
                            setNumText(channelNum);
                        }
                    });
        }
    };

    public final View.OnClickListener assignClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), ManualMappingActivity.class);
            Bundle bundle = new Bundle();
            // The manual mapping screen starts with no search, and its channel number comes from
            // the row's displayed text rather than from the item. The view's context must be an
            // Activity, or the cast before startActivity throws.
            bundle.putInt(ManualMappingActivity.KEY_SEARCH_TYPE, ManualMappingActivity.SEARCH_TYPE_NONE);
            bundle.putString(ManualMappingActivity.KEY_URI, item.getUri());
            bundle.putString(ManualMappingActivity.KEY_TITLE, item.getTitle());
            bundle.putString(ManualMappingActivity.KEY_CHANNEL_NUM, numText.getText().toString());
            intent.putExtra(ManualMappingActivity.KEY_FRAGMENT_BUNDLE, bundle);
            ((Activity) getContext()).startActivity(intent);
        }
    };

    public ChannelEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.channel_edit_layout, this);
        initViews();
    }

    public ChannelEditLayout(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.channel_edit_layout, this);
        initViews();
    }

    /**
     * Hides the row when the item is null or has an empty URI. Otherwise it shows the row, with
     * the item's title when the item has a device name and the not-assigned text when it has none.
     * After clearViews this method does nothing.
     */
    public void updateAssignItem(ChannelItem channelItem) {
        if (assignItem == null) {
            return;
        }
        if (channelItem == null || TextUtils.isEmpty(channelItem.getUri())) {
            assignItem.setVisibility(View.GONE);
        } else {
            assignItem.setVisibility(View.VISIBLE);

            String deviceName = channelItem.getDeviceName();
            TextView itemTextRight = (TextView) assignItem.findViewById(R.id.list_item_text_2);
            if (!TextUtils.isEmpty(deviceName)) {
                itemTextRight.setText(channelItem.getTitle());
            } else {
                itemTextRight.setText(R.string.IDMR_TEXT_NOT_ASSIGNED_PROGRAM_GUIDE);
            }
        }
    }

    /**
     * Drops the view references; afterwards the null-guarded methods here do nothing and
     * getDisplayChannelNumber returns null.
     */
    public void clearViews() {
        numText = null;
        assignItem = null;
    }

    public void clearNumText() {
        if (numText != null) {
            numText.setText("");
        }
    }

    /**
     * Both rows use the same two-text item layout, with list_item_text_1 as the label and
     * list_item_text_2 as the value. Each lookup is done inside its own row to keep the shared IDs
     * apart.
     */
    public final void initViews() {
        LinearLayout edit_channel_num_item = (LinearLayout) findViewById(R.id.edit_channel_num_item);
        edit_channel_num_item.setOnClickListener(numClickListener);
        edit_channel_num_item.setBackgroundResource(R.drawable.list_selector);

        TextView list_item_text_l = (TextView) edit_channel_num_item.findViewById(R.id.list_item_text_1);
        list_item_text_l.setText(R.string.IDMR_TEXT_CHANNEL_NUMBER);

        numText = (TextView) edit_channel_num_item.findViewById(R.id.list_item_text_2);

        assignItem = (LinearLayout) findViewById(R.id.edit_channel_assign_item);

        assignItem.setOnClickListener(assignClickListener);
        assignItem.setBackgroundResource(R.drawable.list_selector);

        TextView list_item_text_t = (TextView) assignItem.findViewById(R.id.list_item_text_1);
        list_item_text_t.setText(R.string.IDMR_TEXT_CHANNEL_ASIGN_SETTING);
    }

    /**
     * A null item is ignored, so the previous item and the row's state stay.
     */
    public void setItemAndUpdate(ChannelItem item) {
        if (item != null) {
            this.item = item;
            updateAssignItem(item);
        }
    }

    public String getDisplayChannelNumber() {
        if (numText != null) {
            return numText.getText().toString();
        }
        return null;
    }

    public ChannelItem getItem() {
        return item;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Unlike setItemAndUpdate, this does not refresh the assignment row.
     */
    public void setItem(ChannelItem item) {
        this.item = item;
    }

    /**
     * Null or empty input is ignored, so the current number stays.
     */
    public void setNumText(String num) {
        if (numText != null && !TextUtils.isEmpty(num)) {
            numText.setText(num);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
