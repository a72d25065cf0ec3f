package channeladapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelOptionsItem;

import java.util.ArrayList;

/**
 * Rows of the channel settings list. items is the same list handed to ArrayAdapter, so the
 * layout's in-place refills and drag moves show after notifyDataSetChanged.
 */
public class ChannelSettingsAdapter extends ArrayAdapter<ChannelOptionsItem> {

    public final int resource;
    public final ArrayList<ChannelOptionsItem> items;

    public final LayoutInflater inflater;

    public ChannelSettingsAdapter(Context context, int resource, ArrayList<ChannelOptionsItem> items) {
        super(context, resource, items);
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(resource, null);
        }
        ChannelOptionsItem item = items.get(position);
        if (item != null) {
            item.bindView(view);
        }
        return view;
    }
}
