/*
 * Callback for a tap on a grid cell, with its position and row.
 */
package com.draratro.ui;

import android.view.View;

public interface OnItemClickListener {

    public void onItemClick(GridView gridView, View cell, int position, int row, long columnId);
}
