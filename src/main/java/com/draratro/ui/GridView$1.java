/*
 * Moves each cell it is run on by the horizontal and vertical offsets captured at construction,
 * and lays the cell out again at its current measured size.
 */
package com.draratro.ui;

class GridView$1 implements GridView$CellRunner<Void> {
    final /* synthetic */ GridView this$0;
    final /* synthetic */ int val$ldiff;
    final /* synthetic */ int val$tdiff;

    GridView$1(GridView gridView, int i, int i2) {
        this.this$0 = gridView;
        this.val$ldiff = i;
        this.val$tdiff = i2;
    }

    public Void execute(GridView gridview, GridView$Cell cell) {
        // Example: offsets 10 and -5 move a cell at (100, 40) measuring 50x30 to bounds (110, 35,
        // 160, 65).
        int left = cell.getLeft() + this.val$ldiff;
        int top = cell.getTop() + this.val$tdiff;
        cell.layout(left, top, cell.getMeasuredWidth() + left, cell.getMeasuredHeight() + top);
        return null;
    }
}
