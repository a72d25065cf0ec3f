/*
 * Callback for a long press on a grid cell, with position and row.
 */
package com.draratro.ui;

import android.view.View;

public interface OnItemLongClickListener {

    public void onItemLongClick(GridView gridView, View cell, int position, int row, long columnId);
}
