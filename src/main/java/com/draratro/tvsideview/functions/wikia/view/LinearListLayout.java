/*
 * Shows every item of a ListAdapter as a child view of an oriented linear layout, and rebuilds all
 * children whenever rebuildChildViews runs instead of recycling them. setAdapter moves the
 * data-set observer from the old adapter to the new one, caches whether all items are enabled, and
 * then rebuilds. Each enabled child gets its own click listener that holds its position and
 * forwards to the shared OnItemClickListener with the adapter's item id. An optional empty view
 * replaces the list whenever the adapter is null or empty.
 */
package com.draratro.tvsideview.functions.wikia.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ListAdapter;

/**
 * A LinearLayout with a ListAdapter.
 */
public class LinearListLayout extends OrientedLinearLayout {

    /**
     * Only the current adapter has this observer registered, so an adapter that has been replaced
     * no longer reports changes to this layout.
     */
    private final DataSetObserver dataSetObserver = new AdapterDataObserver(this);

    private View emptyView;
    private ListAdapter adapter;
    private boolean allItemsEnabled;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(LinearListLayout parent, View view, int position, long id);
    }

    public LinearListLayout(Context context) {
        this(context, null);
    }

    public LinearListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        // Swapping only on a real change keeps the thickness on the main axis: a height of 2 and a
        // width of 0 in vertical mode become a width of 2 and a height of 0 after switching to
        // horizontal.
        if (orientation != getOrientation()) {
            int previousHeight = dividerHeight;
            dividerHeight = dividerWidth;
            dividerWidth = previousHeight;
        }
        super.setOrientation(orientation);
    }

    public void setDividerThickness(int thickness) {
        // Only the field for the current orientation changes; the other axis keeps its value.
        if (getOrientation() == VERTICAL) {
            dividerHeight = thickness;
        } else {
            dividerWidth = thickness;
        }
        requestLayout();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataSetObserver);
            // Cached once per adapter; rebuildChildViews asks isEnabled for each position only
            // when this is false.
            allItemsEnabled = this.adapter.areAllItemsEnabled();
        }
        rebuildChildViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public boolean performItemClick(View view, int position, long id) {
        // The click sound plays and true is returned only when a listener is set; with no listener
        // nothing happens and false is returned.
        boolean handled = false;
        if (onItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            onItemClickListener.onItemClick(this, view, position, id);
            handled = true;
        }
        return handled;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        final ListAdapter adapter = getAdapter();
        // A null adapter counts as empty, so setting the empty view before any adapter shows it
        // and hides the list.
        updateEmptyState(adapter == null || adapter.isEmpty());
    }

    public View getEmptyView() {
        return emptyView;
    }

    private void updateEmptyState(boolean emptyState) {
        if (emptyState) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                // GONE rather than INVISIBLE, so the list takes no space while it is empty.
                setVisibility(View.GONE);
            } else {
                // Without an empty view the list stays visible even when it has no children.
                setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            setVisibility(View.VISIBLE);
        }
    }

    private class ChildClickListener implements OnClickListener {
        int position;

        public ChildClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Unlike performItemClick, this path plays no sound, and it skips the call if the
            // adapter was cleared after the child was built.
            if (onItemClickListener != null && adapter != null) {
                onItemClickListener.onItemClick(LinearListLayout.this, v, position, adapter.getItemId(position));
            }
        }
    }

    final void rebuildChildViews() {
        // All existing children are dropped first, so each rebuild creates fresh item views and
        // getView never receives a view to reuse.
        removeAllViews();
        updateEmptyState(adapter == null || adapter.isEmpty());
        if (adapter != null) {
            for (int index = 0;  index < adapter.getCount(); ++index) {
                final View view = adapter.getView(index, null, LinearListLayout.this);
                // Disabled items are still added but get no click listener, so tapping them does
                // nothing.
                if (allItemsEnabled || adapter.isEnabled(index)) {
                    view.setOnClickListener(new ChildClickListener(index));
                }
                // Index -1 appends the child and keeps adapter order; the final true adds it
                // without requesting a layout for each child.
                addViewInLayout(view, -1, view.getLayoutParams(), true);
            }
        }
    }


}
