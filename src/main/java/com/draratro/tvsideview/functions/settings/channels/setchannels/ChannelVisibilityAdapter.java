/*
 * Supplies the rows of a channel visibility list. Each row view is either reused from the list's
 * recycler or inflated from the set-channels line layout. The ChannelVisibilityItem at that
 * position then fills it through bindView.
 */
package com.draratro.tvsideview.functions.settings.channels.setchannels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.draratro.tvsideview.R;

import java.util.ArrayList;

/**
 * SetChannelVisibility: Simple adapter which sets up the line items defined in line_item_set_channels.xml.
 *
 * Returns the view unbound if the item is null.
 */
public class ChannelVisibilityAdapter extends ArrayAdapter<ChannelVisibilityItem> {

    /**
     * The system layout inflater, looked up once in the constructor and used only for rows that
     * have no recycled view.
     */
    public final LayoutInflater inflater;
    /**
     * The adapter's own reference to the item list handed to the constructor; getView reads
     * positions from it.
     */
    public final ArrayList<ChannelVisibilityItem> items;

    public ChannelVisibilityAdapter(Context context, int resId, ArrayList<ChannelVisibilityItem> items) {
        super(context, resId, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            // Only a fresh row is inflated. A null root attaches nothing, and the list view adds
            // the returned row itself.
            view = inflater.inflate(R.layout.line_item_set_channels, null);
        }

        ChannelVisibilityItem item = items.get(position);

        // A null entry returns the row unbound, so a recycled row keeps the text and widgets of
        // whatever item it showed before.
        if (item == null) {
            return view;
        }

        item.bindView(view);

        return view;
    }

}
