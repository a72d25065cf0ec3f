/*
 * Shifts a view upward by how far the card top plus a fixed offset lies past the view's y, and
 * leaves it in place before that point.
 */
package com.velnenor.cardview;

import android.graphics.Rect;

class CardLayout$BannerTransformTop extends CardLayout$ScreenTransformAdapter {
    private static final float SPEED = 2f;
    private final int mTop;

    public CardLayout$BannerTransformTop(int top) {
        mTop = top;
    }

    @Override
    public float getTranslationY(CardView$LayoutParams view, int cardTop, int cardHeight) {
        int distanceTop = cardTop - view.y + mTop;
        // Example: cardTop 200, view.y 150 and mTop 20 give distanceTop 70 and a translation of
        // -70, while cardTop 100 gives -30 and so 0.
        float trans = distanceTop < 0 ? 0 : (-distanceTop * SPEED / SPEED);
        return trans;
    }

    @Override
    public void getBoundingRect(Rect boundingRect) {
    }
}
