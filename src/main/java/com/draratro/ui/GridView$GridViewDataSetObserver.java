/*
 * Reacts to adapter changes. On a change, every cell is detached, recycled, emptied of views and
 * laid out again at its own row, column, left and top. On invalidation, the grid's current adapter
 * is set again.
 */
package com.draratro.ui;

import android.database.DataSetObserver;
import android.view.ViewGroup;

final class GridView$GridViewDataSetObserver extends DataSetObserver {
    final /* synthetic */ GridView gridView;

    GridView$GridViewDataSetObserver(GridView gridView) {
        this.gridView = gridView;
    }

    public void onChanged() {
        this.gridView.forEachCell(new GridView$CellRunner<Void>() {

            public Void execute(GridView gridview, GridView$Cell cell) {
                ((ViewGroup) cell.getParent()).removeView(cell);
                gridView.recycle(cell);
                cell.removeAllViews();
                gridView.layoutCell(cell, cell.getRow(), cell.getColumn(), cell.getLeft(), cell.getTop(), gridView.mGrid.getPadding());
                return null;
            }
        });
    }

    public void onInvalidated() {
        this.gridView.setAdapter(this.gridView.getAdapter());
    }
}
