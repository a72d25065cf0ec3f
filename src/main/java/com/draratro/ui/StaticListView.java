/*
 * Creates one child per adapter item inside a LinearLayout, after a list of header views, with no
 * scrolling or view reuse. Each data change or invalidation clears every child, re-adds the
 * headers and builds every item view again from the adapter. Header changes only show up at the
 * next setAdapter() or data change.
 */
package com.draratro.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class StaticListView extends LinearLayout {
    
    private ListAdapter mAdapter;

    private DataSetObserver mDataSetObserver;

    private final List<View> mHeaderViews = new ArrayList<View>();

    public StaticListView(Context context) {
        this(context, null);
    }

    public StaticListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaticListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // The header list is cleared too, so a later rebuild does not bring the headers back.
        mHeaderViews.clear();
    }

    public StaticListView addHeaderView(View view, Object tag, boolean isSelectable) {
        // The view is only recorded here. It is added as a child at the next setAdapter() or
        // adapter change.
        mHeaderViews.add(view);
        return this;
    }

    public void removeHeaderView(View view) {
        mHeaderViews.remove(view);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public StaticListView setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregistered so changes in the old adapter no longer rebuild this layout.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mDataSetObserver = null;
        }
        mAdapter = adapter;
        // The super call keeps mHeaderViews, which this class's own removeAllViews() would clear.
        super.removeAllViews();
        for (View child : mHeaderViews) {
            addView(child);
        }
        if (mAdapter != null) {
            mDataSetObserver = new DataSetObserver() {

                @Override
                public void onChanged() {
                    rebuildViews();
                }

                @Override
                public void onInvalidated() {
                    rebuildViews();
                }

            };
            mAdapter.registerDataSetObserver(mDataSetObserver);
            addViews();
        }
        return this;
    }

    private void rebuildViews() {
        super.removeAllViews();
        for (View child : mHeaderViews) {
            addView(child);
        }
        addViews();
    }

    final void addViews() {
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; ++i) {
                // No convertView is passed, so every item view is built new, and null views are
                // skipped.
                View view = mAdapter.getView(i, null, this);
                if (view != null) {
                    addView(view);
                }
            }
        }
    }

}
