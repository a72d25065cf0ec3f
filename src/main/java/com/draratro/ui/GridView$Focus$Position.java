/*
 * The two positions a focus view can report: top or bottom.
 */
package com.draratro.ui;

public enum GridView$Focus$Position {
    TOP,
    BOTTOM;
}
