/*
 * Shared text style values: a title size factor, three packed color ints and a three-entry
 * line-limit array.
 */
package com.velnenor.cardview;

public interface Constants {
    /** Title text size scaling. */
    public static final float TITLE_TEXT_SIZE = 1.35f;
    static final int[] TEXT_COLOR = { 0xffffffff, 0xffb0b0b0, 0xffb0b0b0 };
    static final int[] SIDE_PANEL_MAX_LINES = { 2, 1, 1 };
    public static final int CATEGORY_NAME_TEXT_COLOR = 0xffffffff;
}
