/*
 * Normal landscape config whose grids come from the normal JP templates.
 */
package com.velnenor.cardview;

class DefaultCardViewConfig$NormalLandscapeJP extends DefaultCardViewConfig$NormalLandscape {
    @Override
    public Grid createGrid(int level, boolean minHorizontalMargin) {
        return new Grid(DefaultCardViewConfig.TEMPLATE_NORMAL_JP[level], minHorizontalMargin);
    }
}
