package com.draratro.ui;

import android.view.ViewGroup;

class GridView$GridViewDataSetObserver$1 implements GridView$CellRunner<Void> {
    final /* synthetic */ GridView$GridViewDataSetObserver this$0;

    GridView$GridViewDataSetObserver$1(GridView$GridViewDataSetObserver gridView$GridViewDataSetObserver) {
        this.this$0 = gridView$GridViewDataSetObserver;
    }

    /**
     * The cell leaves its parent before recycle, then is emptied and laid out again at the same
     * row, column and coordinates.
     */
    public Void execute(GridView gridview, GridView$Cell cell) {
        ((ViewGroup) cell.getParent()).removeView(cell);
        this.this$0.gridView.recycle(cell);
        cell.removeAllViews();
        this.this$0.gridView.layoutCell(cell, cell.getRow(), cell.getColumn(), cell.getLeft(), cell.getTop(), this.this$0.gridView.mGrid.getPadding());
        return null;
    }
}
