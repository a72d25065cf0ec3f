/*
 * Extends RecyclerView so an attached empty view is shown only while the adapter has no items.
 * setAdapter moves one shared data observer from the old adapter to the new one and refreshes the
 * empty view, and each whole-set onChanged notification refreshes it again; setEmptyView only
 * stores the view, so its visibility changes on the next setAdapter or onChanged.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewRecyclerView extends RecyclerView {

    public View emptyView;

    public EmptyViewRecyclerView(Context context) {
        super(context);
    }

    public EmptyViewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyViewRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only onChanged is overridden, so item-range callbacks keep the base behaviour and do not
     * reach updateEmptyView.
     */
    public AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            onDataChanged(EmptyViewRecyclerView.this);
        }
    };

    public static void onDataChanged(EmptyViewRecyclerView view) {
        view.updateEmptyView();
    }

    /**
     * Does nothing until both an empty view and an adapter are set; an adapter with 0 items gives
     * VISIBLE, one with 3 items gives GONE.
     */
    public final void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            boolean showEmptyView = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(showEmptyView ? VISIBLE : GONE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        super.setAdapter(adapter);
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
