/*
 * Axes a grid lays cells along; HGrid reports HORIZONTAL.
 */
package com.draratro.ui;

public enum Layout {
    HORIZONTAL,
    VERTICAL
}
