/*
 * Fills list header rows for recorded content, one row per RecordedContentWrapper. Each row shows
 * the item's path, and below it a title line built by RecordedTitleUtil from the item. Every row
 * reports itself as disabled.
 */
package app.recording3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;

import java.util.List;

public class RecordedTitleAdapter extends ArrayAdapter<RecordedContentWrapper> {

    public LayoutInflater inflater;

    public Context context;

    public RecordedTitleAdapter(Context context, int textViewResourceId, List<RecordedContentWrapper> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View view = contentView;

        // A recycled row is reused as is; a new row is inflated only when no view is passed in.
        if (view == null) {
            view = inflater.inflate(R.layout.recorded_list_header_row, null);
        }

        RecordedContentWrapper iContent = getItem(position);

        TextView tvPath = (TextView)(view.findViewById(R.id.path));
        tvPath.setText(iContent.getPath());
        TextView tvTitle = (TextView)(view.findViewById(R.id.title));
        // The row shows the recording's date and duration and its channel name joined by one space.
        tvTitle.setText(RecordedTitleUtil.formatItemDateAndDuration(context, iContent) + " " + iContent.getSubtitle());

        return view;
    }
}
