/*
 * Rebuilds one cell's selection overlay: it removes any overlay the cell already holds, then adds
 * a new one only if the grid marks the cell's position as checked.
 */
package com.draratro.ui;

import android.util.SparseBooleanArray;
import android.view.View;

class GridView$2 implements GridView$CellRunner<Void> {
    final /* synthetic */ GridView this$0;

    GridView$2(GridView gridView) {
        this.this$0 = gridView;
    }

    public Void execute(GridView gridview, GridView$Cell cell) {
        // Removing first means a cell never keeps a stale overlay or ends up with two.
        View overlay = cell.findViewById(R.id.ux_gridview_selection_overlay);
        if (overlay != null) {
            cell.removeView(overlay);
        }

        SparseBooleanArray checkedItemPositions = this.this$0.getCheckedItemPositions();
        // Keys are unique, so at most one entry matches; an entry whose value is false leaves the
        // cell with no overlay.
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            if (this.this$0.rowColumnToPosition(cell.getRow(), cell.getColumn()) == checkedItemPositions.keyAt(i)) {
                if (checkedItemPositions.valueAt(i)) {
                    this.this$0.measureAndAddSelectionOverlayToCell(cell);
                }
            }
        }
        return  null;
    }
}
