/*
 * Swaps in the large templates and tile aspects while keeping the base spacing, margins and header
 * space.
 */
package com.velnenor.cardview;

// Portrait (big)
class DefaultCardViewConfig$Large extends DefaultCardViewConfig$Default {
    @Override
    public Grid createGrid(int level, boolean minHorizontalMargin) {
        return new Grid(DefaultCardViewConfig.TEMPLATE_LARGE[level], minHorizontalMargin);
    }

    @Override
    public float getTileAspect(int level) {
        return DefaultCardViewConfig.ASPECTS_LARGE[level];
    }
}
