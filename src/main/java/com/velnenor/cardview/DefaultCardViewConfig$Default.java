/*
 * Base config that supplies the normal templates and tile aspects plus fixed spacing, margin and
 * header values; subclasses override only the values that differ.
 */
package com.velnenor.cardview;

abstract class DefaultCardViewConfig$Default implements CardViewConfig {
    /**
     * Returns the number of grid levels.
     */
    @Override
    public int getLevelCount() {
        // Four levels, matching the four entries in each template and aspect array; a level
        // outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return 4;
    }

    @Override
    public Grid createGrid(int level, boolean minHorizontalMargin) {
        // minHorizontalMargin is passed on as Grid's mirror flag.
        return new Grid(DefaultCardViewConfig.TEMPLATE_NORMAL[level], minHorizontalMargin);
    }

    @Override
    public float getTileAspect(int level) {
        return DefaultCardViewConfig.ASPECTS_NORMAL[level];
    }

    @Override
    public float getSpacingDp() {
        return 4;
    }

    @Override
    public float getMarginDp() {
        return 1.33f;
    }

    @Override
    public float categoryHeaderTopSpace() {
        return 0.6f;
    }

    @Override
    public float categorySpacingDp() {
        return 60;
    }
}
