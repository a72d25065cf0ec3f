/*
 * Holds four mutable margin values, zero by default, set all alike, as vertical/horizontal pairs,
 * or singly.
 */
package com.draratro.ui;

public class Margins  {
    public int left = 0;
    public int bottom = 0;
    public int right = 0;
    public int top = 0;

    public Margins() {
    }

    public Margins(final int tb, final int lr) {
        this.bottom = this.top = tb;
        this.left = this.right = lr;
    }

    public Margins(final int all) {
        this.left = this.bottom = this.right = this.top = all;
    }

    /**
     * Order is top, right, bottom, left, clockwise from top.
     */
    public Margins(final int top, final int right, final int bottom, final int left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }
}
