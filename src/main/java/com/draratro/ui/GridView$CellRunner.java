/*
 * Callback run on one cell at a time by the grid's cell iteration. REVERSE selects back-to-front
 * order, and the value from the last call is the one returned.
 */
package com.draratro.ui;

public interface GridView$CellRunner<T> {
    public static final int BY_COLUMN = 0;
    public static final int BY_ROW = 1;
    public static final int FORWARD = 0;
    public static final int REVERSE = 1;

    T execute(GridView gridView, GridView$Cell cell);
}
