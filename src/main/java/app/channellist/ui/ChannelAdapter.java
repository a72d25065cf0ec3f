/*
 * Supplies list rows for channel items: each row view is inflated from the layout resource given
 * to the constructor, or reused when the list passes one back, and then filled by the item's own
 * bindView. The adapter holds no per-row logic of its own.
 */
package app.channellist.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelListItem;

import java.util.ArrayList;

public class ChannelAdapter extends ArrayAdapter<ChannelListItem> {

    public final int resource;
    public final ArrayList<ChannelListItem> items;

    public final LayoutInflater inflater;

    public ChannelAdapter(Context context, int i, ArrayList<ChannelListItem> arrayList) {
        super(context, i, arrayList);
        this.items = arrayList;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.resource = i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(this.resource, null);
        }
        ChannelListItem channelListItem = this.items.get(i);
        // A null entry leaves the recycled or freshly inflated view as it is, without binding it.
        if (channelListItem == null) {
            return view;
        }
        channelListItem.bindView(view);
        return view;
    }
}
