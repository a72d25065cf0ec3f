/*
 * Maps enum ordinals to fixed case numbers for switch statements: LEFT 1, RIGHT 2, UP 3, DOWN 4
 * for scroll directions and VERTICAL 1 for layouts; an unmapped ordinal reads 0.
 */
package com.draratro.ui;

class GridView$4 {
    static final int[] $SwitchMap$com$sony$ui$ScrollView$ScrollDirection = new int[ScrollView.ScrollDirection.values().length];
    static final int[] $SwitchMap$com$sony$ui$GridView$Layout;

    static {
        // Each entry is set in its own try, so a constant missing from the enum at run time leaves
        // only that slot at 0 and does not fail class initialization.
        try {
            $SwitchMap$com$sony$ui$ScrollView$ScrollDirection[ScrollView.ScrollDirection.LEFT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$sony$ui$ScrollView$ScrollDirection[ScrollView.ScrollDirection.RIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$sony$ui$ScrollView$ScrollDirection[ScrollView.ScrollDirection.UP.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$sony$ui$ScrollView$ScrollDirection[ScrollView.ScrollDirection.DOWN.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        // Only VERTICAL gets a case number, so any other layout ordinal, HORIZONTAL included,
        // reads 0.
        $SwitchMap$com$sony$ui$GridView$Layout = new int[Layout.values().length];
        try {
            $SwitchMap$com$sony$ui$GridView$Layout[Layout.VERTICAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
