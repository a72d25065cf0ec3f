/*
 * Large config that builds its grids from the large JP templates but keeps the large aspects.
 */
package com.velnenor.cardview;

class DefaultCardViewConfig$LargeJP extends DefaultCardViewConfig$Large {
    @Override
    public Grid createGrid(int level, boolean minHorizontalMargin) {
        return new Grid(DefaultCardViewConfig.TEMPLATE_LARGE_JP[level], minHorizontalMargin);
    }
}
