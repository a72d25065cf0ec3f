/*
 * Ordered list of cells forming one row of the grid's cell table; first and last return null when
 * the row is empty.
 */
package com.draratro.ui;

import java.util.ArrayList;

class GridView$CellBlock extends ArrayList<GridView$Cell> {
    public GridView$Cell first() {
        return size() > 0 ? get(0) : null;
    }

    public GridView$Cell last() {
        return size() > 0 ? get(size() - 1) : null;
    }
}
