/*
 * Shows EpgGenreType values in a spinner by setting each row's genre_name text from the genre's
 * string resource, both for the closed spinner and for its drop-down list.
 */
package epg.color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.epg.setting.EpgGenreType;

import java.util.List;

public class EpgGenreAdapter extends ArrayAdapter<EpgGenreType> {
    public final Context context;
    public final int resource;
    /**
     * Zero until setDropDownViewResource is called, which must happen before the drop-down opens
     * because getDropDownView inflates this id.
     */
    public int dropDownResource;
    public final List<EpgGenreType> items;

    public EpgGenreAdapter(Context context, int resource, List<EpgGenreType> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    @Override
    public EpgGenreType getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates against parent without attaching, so the row gets layout parameters from
            // the drop-down list.
            convertView = LayoutInflater.from(context).inflate(dropDownResource, parent, false);
        }

        EpgGenreType item = items.get(position);
        TextView textView = (TextView) convertView.findViewById(R.id.genre_name);
        textView.setText(item.getStringId());

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows here are inflated with no parent, unlike the drop-down rows.
            convertView = LayoutInflater.from(context).inflate(resource, null);
        }

        EpgGenreType item = items.get(position);
        TextView textView = (TextView) convertView.findViewById(R.id.genre_name);
        textView.setText(item.getStringId());

        return convertView;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        this.dropDownResource = resource;
    }
}
