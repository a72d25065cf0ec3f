/*
 * Binds rows of recorded titles (title, formatted date and duration, channel name, played flag)
 * into recorded_title_item_v views through a ViewHolder, and can let the user tick rows.
 * setSelectionListener turns ticking on: bindHolder then looks up each row's content info through
 * the application's RecordingFacade and attaches a CheckedChangeListener. resetSelection turns it
 * off and clears the ticks. Ticked items live in selectedItems and are matched by size and source
 * index, so a recycled row shows the right state for the same content. The listener's onChanged is
 * called when a tick changes.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import app.recording3.RecordedContentWrapper;
import app.recording3.RecordedTitleAdapter2;
import app.recording.core.RecordingFacade;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.tvsideview.util.ViewAlphaUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordedTitleAdapter extends CursorAdapter {
    public static final String TAG = "k";
    public Context context;
    public LayoutInflater inflater;
    /**
     * Stays false until setSelectionListener and goes back to false in resetSelection. Checkboxes
     * appear only on rows bound while it is true.
     */
    public boolean selectable = false;
    public RecordedTitleAdapter2.SelectionListener listener;
    public RecordingFacade repository;
    /**
     * Overwritten on each newView and bindView, so it refers only to the most recently handled
     * row.
     */
    public ViewHolder holder;
    public final List<TelvaLinContent> selectedItems = new ArrayList<>();

    public RecordedTitleAdapter(final FragmentActivity context, final Cursor cursor) {
        // The true flag makes CursorAdapter requery and refresh when the cursor's content changes.
        super(context, cursor, true);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The application object must be TvSideView, otherwise this cast throws.
        this.repository = ((TvSideView) context.getApplicationContext()).getRecordingFacade();
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // The holder was attached as the view's tag in newView.
        this.holder = (ViewHolder) view.getTag();
        this.bindHolder(holder, cursor);
    }

    public final void bindHolder(final ViewHolder viewHolder, final Cursor cursor) {
        // The cursor must supply title, channelname, _id and alreadyplayed columns for these
        // lookups.
        viewHolder.titleView.setText(cursor.getString(cursor.getColumnIndex("title")));
        viewHolder.subtitleView.setText(RecordedTitleUtil.formatCursorDateAndDuration(this.context, cursor));
        viewHolder.channelView.setText(cursor.getString(cursor.getColumnIndex("channelname")));
        ChannelNameDescriptions.setChannelContentDescription(this.context, viewHolder.channelView, cursor.getString(cursor.getColumnIndex("channelname")));
        TelvaLinContent telvaLinContent = null;
        if (this.selectable) {
            // Content info is looked up by the row's _id. Rows without it fall into the
            // hidden-checkbox branch.
            RecContentInfo cinfo = this.repository.findContentInfo("00000000-0000-0000-0000-000000000000", cursor.getInt(cursor.getColumnIndex("_id")));
            // If no content info is found, the row gets no usable checkbox. The recycled listener is
            // detached first so unchecking does not touch another item's selection.
            if (cinfo == null) {
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                telvaLinContent = new TelvaLinContent(cinfo);
                // Reuse the already selected instance so the check state survives view recycling
                final TelvaLinContent findSelected = findMatching(telvaLinContent);
                if (findSelected == null) {
                    telvaLinContent.setSelected(false);
                } else {
                    findSelected.setSelected(true);
                    telvaLinContent = findSelected;
                }
                // A non-focusable checkbox leaves the row itself able to take list clicks.
                viewHolder.checkBox.setFocusable(false);
                // The listener is attached before setChecked, so that call may fire it. A true
                // state for an item already selected returns at once. A false state removes
                // nothing new but still notifies the listener.
                viewHolder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(telvaLinContent));
                viewHolder.checkBox.setChecked(telvaLinContent.isSelected());
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // Only the value 1 marks a title as played. INVISIBLE keeps the icon's space so rows stay
        // aligned.
        if (cursor.getInt(cursor.getColumnIndex("alreadyplayed")) == 1) {
            viewHolder.playedIcon.setVisibility(View.VISIBLE);
            viewHolder.playedIcon.setImageResource(R.drawable.complete_cont_selector);
            viewHolder.playedIcon.setContentDescription(this.context.getString(R.string.STRID_accessibility_already_played));
        } else {
            viewHolder.playedIcon.setVisibility(View.INVISIBLE);
        }
        // These resets run on every bind, so a recycled row never keeps the previous row's icons
        // or dimming.
        viewHolder.icon2.setVisibility(View.INVISIBLE);
        viewHolder.icon3.setVisibility(View.INVISIBLE);
        ViewAlphaUtil.undimView(viewHolder.titleView);
        ViewAlphaUtil.undimView(viewHolder.subtitleView);
        ViewAlphaUtil.undimView(viewHolder.channelView);
        ViewAlphaUtil.undimView(viewHolder.playedIcon);
        ViewAlphaUtil.undimView(viewHolder.icon2);
        ViewAlphaUtil.undimView(viewHolder.icon3);
    }

    public void resetSelection() {
        // Rows already on screen keep their checkboxes until they are next bound.
        this.listener = null;
        this.selectable = false;
        this.selectedItems.clear();
    }

    /**
     * Returns the first selected entry with the same size and source index, even when it is a
     * different object. A null argument gives null.
     */
    public final TelvaLinContent findMatching(TelvaLinContent recordedContentWrapper) {
        if (recordedContentWrapper == null) {
            return null;
        }
        for (TelvaLinContent entry: selectedItems) {
            if (entry.getSize() == recordedContentWrapper.getSize() && entry.getSourceIndex() == recordedContentWrapper.getSourceIndex()) {
                return entry;
            }
        }
        return null;
    }

    public List<TelvaLinContent> getSelectedList() {
        // Returns a new list, so callers can change it without touching selectedItems.
        List<TelvaLinContent> list = new ArrayList<>();
        for(TelvaLinContent selectedItem: selectedItems) {
            if(selectedItem.isSelected()) {
                list.add(selectedItem);
            }
        }
        return list;
    }

    public int countSelected() {
        int i = 0;
        for (TelvaLinContent item: selectedItems) {
            if(item.isSelected()) {
                i++;
            }
        }
        return i;
    }

    /**
     * getItem returns the cursor moved to position i. The result is null when there is no row or
     * no content info, and it is a new instance rather than the one held in selectedItems.
     */
    public TelvaLinContent getTitleAt(int i) {
        final Cursor cursor = (Cursor) this.getItem(i);
        if (cursor == null) {
            return null;
        }
        final RecContentInfo cinfo = this.repository.findContentInfo("00000000-0000-0000-0000-000000000000", cursor.getInt(cursor.getColumnIndex("_id")));
        if (cinfo == null) {
            return null;
        }
        return new TelvaLinContent(cinfo);
    }

    public void setSelectionListener(RecordedTitleAdapter2.SelectionListener selectionListener, int source) {
        this.listener = selectionListener;
        // Checkboxes appear only on rows bound after this call.
        this.selectable = true;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
        // Builds the row once and caches its child views in the holder so bindHolder avoids
        // repeated lookups.
        final View inflate = this.inflater.inflate(R.layout.recorded_title_item_v, null);
        final ViewHolder tag = new ViewHolder();
        this.holder = tag;
        tag.titleView = (TextView) inflate.findViewById(R.id.recorded_title_title);
        tag.subtitleView = (TextView) inflate.findViewById(R.id.recorded_title_subtitle);
        tag.channelView = (TextView) inflate.findViewById(R.id.recorded_title_channel);
        tag.checkBox = (CheckBox) inflate.findViewById(R.id.recorded_selection_checkbox);
        tag.playedIcon = (ImageView) inflate.findViewById(R.id.played_icon);
        tag.icon2 = (ImageView) inflate.findViewById(R.id.icon_2);
        tag.icon3 = (ImageView) inflate.findViewById(R.id.icon_3);
        inflate.setTag(tag);
        return inflate;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    public class ViewHolder {
        public TextView channelView;
        public CheckBox checkBox;
        public ImageView icon2;
        public ImageView icon3;
        public ImageView playedIcon;
        public TextView subtitleView;
        public TextView titleView;
    }

    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        public final TelvaLinContent item;

        public CheckedChangeListener(final TelvaLinContent item) {
            this.item = item;
        }

        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
            if (b) {
                // Re-checking below calls back into this listener; that call ends here
                final RecordedContentWrapper findSelected = RecordedTitleAdapter.this.findMatching(this.item);
                if (findSelected != null && findSelected.isSelected()) {
                    return;
                }
                // Unchecking first fires this listener with false, which removes nothing and
                // notifies. Rechecking after the add fires it with true, which returns at the
                // check above.
                compoundButton.setChecked(false);
                this.item.setSelected(true);
                RecordedTitleAdapter.this.selectedItems.add(this.item);
                compoundButton.setChecked(true);
            } else {
                // Drops the item from the ticked list and clears its flag, so both getSelectedList
                // and countSelected stop counting it.
                RecordedTitleAdapter.this.selectedItems.remove(this.item);
                this.item.setSelected(false);
            }
            // Null after resetSelection, in which case changes are recorded without notifying
            // anyone.
            if (RecordedTitleAdapter.this.listener != null) {
                RecordedTitleAdapter.this.listener.onChanged();
            }
        }
    }
}
