package com.draratro.ui;

import android.view.View;

/**
 * Padding on four sides, in pixels. Like {@link Margins}, the four-value constructor takes top,
 * right, bottom, left.
 */
public class Padding {
    public int left = 0;
    public int bottom = 0;
    public int right = 0;
    public int top = 0;

    public Padding() {
    }

    public Padding(final int all) {
        this.left = this.bottom = this.right = this.top = all;
    }

    public Padding(final int top, final int right, final int bottom, final int left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    /**
     * Returns the current padding of the view.
     */
    public static Padding fromView(View view) {
        return new Padding(view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom(),
                view.getPaddingLeft());
    }
}
