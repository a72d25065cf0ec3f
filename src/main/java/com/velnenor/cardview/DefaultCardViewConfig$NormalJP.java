/*
 * Normal config whose grids come from the JP templates; aspects and spacing stay the base ones.
 */
package com.velnenor.cardview;

class DefaultCardViewConfig$NormalJP extends DefaultCardViewConfig$Normal {
    @Override
    public Grid createGrid(int level, boolean minHorizontalMargin) {
        return new Grid(DefaultCardViewConfig.TEMPLATE_NORMAL_JP[level], minHorizontalMargin);
    }
}
