package com.draratro.tvsideview.functions.epg.talkback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draratro.txp.data.channel.EpgChannel;

import java.util.List;

/**
 * Rows of the TalkBack channel list: channel number and name in one text, read out as one item.
 */
class ChannelAdapter extends ArrayAdapter<EpgChannel> {

    ChannelAdapter(Context context, int resource, List<EpgChannel> channels) {
        super(context, resource, channels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        EpgChannel channel = getItem(position);
        view.setText(channel.getChannelNum() + " " + channel.getDisplayName());
        return view;
    }
}
