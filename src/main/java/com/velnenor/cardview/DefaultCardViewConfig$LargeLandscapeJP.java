/*
 * Landscape large config that lays out its grids from the large JP templates instead.
 */
package com.velnenor.cardview;

class DefaultCardViewConfig$LargeLandscapeJP extends DefaultCardViewConfig$LargeLandscape {
    @Override
    public Grid createGrid(int level, boolean minHorizontalMargin) {
        return new Grid(DefaultCardViewConfig.TEMPLATE_LARGE_JP[level], minHorizontalMargin);
    }
}
