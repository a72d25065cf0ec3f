/*
 * Widens the category spacing and margin of the large config while keeping its templates and
 * aspects.
 */
package com.velnenor.cardview;

// Landscape (big)
class DefaultCardViewConfig$LargeLandscape extends DefaultCardViewConfig$Large {
    @Override
    public float categorySpacingDp() {
        return 200;
    }

    @Override
    public float getMarginDp() {
        return 10;
    }
}
