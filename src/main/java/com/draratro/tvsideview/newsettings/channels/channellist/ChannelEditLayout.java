/*
 * A two-row edit panel for a single channel: a clickable channel-number row and a clickable
 * assignment row, each backed by its own click listener. The held ChannelItem drives only the
 * assignment row. setChannel stores the item and refreshes that row, while setChannelSilently
 * stores it without touching the views. After release drops the view references, the number
 * setters and getter become no-ops, and getChannelNumber returns null.
 */
package com.draratro.tvsideview.newsettings.channels.channellist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.phone.R;

public class ChannelEditLayout extends LinearLayout {

    /**
     * The listeners are created once per layout and receive this layout, so they can reach channel
     * and channelNumberText.
     */
    private final View.OnClickListener numberClickListener = new NumberClickListener(this);
    private final View.OnClickListener assignClickListener = new AssignClickListener(this);

    TextView channelNumberText;
    private LinearLayout assignLayout;
    ChannelItem channel;
    private int channelIndex;

    public ChannelEditLayout(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.channel_edit_layout, this);
        initViews();
    }

    public ChannelEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.channel_edit_layout, this);
        initViews();
    }

    /**
     * Must run after inflation, because every lookup targets the views inflated from
     * channel_edit_layout. Both rows reuse the same list-item ids, with text_1 as the title and
     * text_2 as the value.
     */
    private void initViews() {
        LinearLayout numberLayout = (LinearLayout) findViewById(R.id.edit_channel_num_item);
        numberLayout.setOnClickListener(numberClickListener);
        numberLayout.setBackgroundResource(R.drawable.list_selector);

        TextView numberTitleText = (TextView) numberLayout.findViewById(R.id.list_item_text_1);
        numberTitleText.setText(R.string.IDMR_TEXT_CHANNEL_NUMBER);

        channelNumberText = (TextView) numberLayout.findViewById(R.id.list_item_text_2);

        assignLayout = (LinearLayout) findViewById(R.id.edit_channel_assign_item);
        assignLayout.setOnClickListener(assignClickListener);
        assignLayout.setBackgroundResource(R.drawable.list_selector);

        TextView text1 = (TextView) assignLayout.findViewById(R.id.list_item_text_1);
        text1.setText(R.string.IDMR_TEXT_CHANNEL_ASIGN_SETTING);
    }

    /**
     * A null item is ignored, so the previously held channel and the current assignment row stay
     * as they are.
     */
    public void setChannel(ChannelItem channelItem) {
        if (channelItem == null) {
            return;
        }

        channel = channelItem;
        updateAssignItem(channel);
    }

    /**
     * The row is hidden when there is no signal id. With a signal id but an empty service id, it
     * shows the "not assigned" text. When both are present, it shows the channel name.
     */
    public void updateAssignItem(ChannelItem channelItem) {
        if (assignLayout == null) {
            return;
        }

        if (channelItem == null || TextUtils.isEmpty(channelItem.getSignalId())) {
            assignLayout.setVisibility(GONE);
            return;
        }

        assignLayout.setVisibility(VISIBLE);

        String serviceId = channelItem.getServiceId();
        TextView text2 = (TextView) assignLayout.findViewById(R.id.list_item_text_2);
        if (!TextUtils.isEmpty(serviceId)) {
            text2.setText(channelItem.getChannelName());
        } else {
            text2.setText(R.string.IDMR_TEXT_NOT_ASSIGNED_PROGRAM_GUIDE);
        }
    }

    public ChannelItem getChannel() {
        return channel;
    }

    /**
     * Unlike setChannel, this leaves the assignment row showing whatever it displayed before.
     */
    public void setChannelSilently(ChannelItem channelItem) {
        channel = channelItem;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    /**
     * Empty or null input is ignored rather than clearing the field; clearChannelNumber is the way
     * to blank it.
     */
    public void setChannelNumber(String num) {
        if (channelNumberText == null) {
            return;
        }

        if (TextUtils.isEmpty(num)) {
            return;
        }

        channelNumberText.setText(num);
    }

    public String getChannelNumber() {
        if (channelNumberText == null) {
            return null;
        }

        return channelNumberText.getText().toString();
    }

    public void clearChannelNumber() {
        if (channelNumberText == null) {
            return;
        }

        channelNumberText.setText("");
    }

    /**
     * After this call, updateAssignItem and the number accessors return early, because the view
     * fields are null.
     */
    public void release() {
        channelNumberText = null;
        assignLayout = null;
    }
}
