package com.draratro.ui;

import android.database.DataSetObserver;

final class GridView$GridViewDataSetObserver extends DataSetObserver {
    final /* synthetic */ GridView gridView;

    GridView$GridViewDataSetObserver(GridView gridView) {
        this.gridView = gridView;
    }

    /**
     * Refreshes every existing cell in place without rebuilding the grid.
     */
    public void onChanged() {
        this.gridView.forEachCell(new GridView$GridViewDataSetObserver$1(this));
    }

    /**
     * Re-applies the current adapter through setAdapter.
     */
    public void onInvalidated() {
        this.gridView.setAdapter(this.gridView.getAdapter());
    }
}
