/*
 * Base focus view whose begin and end callbacks do nothing. By default it reports the TOP position
 * and zero padding, and each callback receives the cell involved.
 */
package com.draratro.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class GridView$Focus extends FrameLayout {
    public GridView$Focus(Context context) {
        super(context);
    }

    public GridView$Focus$Position getPosition() {
        return GridView$Focus$Position.TOP;
    }

    public int getPadding() {
        return 0;
    }

    public void onFocusBegin(GridView$Cell cell) {
    }

    public void onFocusEnd(GridView$Cell cell) {
    }
}
