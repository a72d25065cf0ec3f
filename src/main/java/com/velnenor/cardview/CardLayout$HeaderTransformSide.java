/*
 * Keeps a header at a fixed offset below the card top and nudges it by a signed slope. The same
 * slope drives alpha, so the header fades as the slope's magnitude grows, and only the top
 * visible-height band counts for visibility.
 */
package com.velnenor.cardview;

import android.graphics.Rect;

class CardLayout$HeaderTransformSide extends CardLayout$ScreenTransformAdapter {
    private final int mTop;
    private final int mVisibleHeight;

    private static final float SLOPE_MULTIPLIER = 2.5f;
    private static final float TRANSLATE_MULTIPLIER = 0.05f;

    public CardLayout$HeaderTransformSide(int visibleHeight) {
        this(visibleHeight, 0);
    }

    public CardLayout$HeaderTransformSide(int visibleHeight, int top) {
        mVisibleHeight = visibleHeight;
        mTop = top;
    }

    private float slope(CardView$LayoutParams view, int cardTop, int cardHeight) {
        // The magnitude grows with the distance of the header below the card top; the sign tells
        // whether more room is left above the header than below its visible part.
        float maxExtent = view.y - cardTop;
        // Example: cardTop 0, cardHeight 1000, view.y 100 and visible height 50 give maxExtent 100
        // and minExtent 850, so stickyTop is true and d is 0.1.
        float minExtent = cardTop + cardHeight - (view.y + mVisibleHeight);
        boolean stickyTop = maxExtent <= minExtent;

        float d = maxExtent / cardHeight;
        float s = -AnimUtil.clamp(0, 1, d * SLOPE_MULTIPLIER);
        if (!stickyTop) {
            s *= -1;
        }

        return s;
    }

    @Override
    public float getTranslationY(CardView$LayoutParams view, int cardTop, int cardHeight) {
        float slope = slope(view, cardTop, cardHeight);
        // Adding cardTop - view.y cancels the header's own position so that it sits mTop below the
        // card top, then slope times 5% of the card height moves it up or down.
        return slope * cardHeight * TRANSLATE_MULTIPLIER + (mTop + (cardTop - view.y));
    }

    @Override
    public float getAlpha(CardView$LayoutParams view, int cardTop, int cardHeight) {
        float s = slope(view, cardTop, cardHeight);
        return 1 - Math.abs(s);
    }

    @Override
    public void getBoundingRect(Rect boundingRect) {
        // Trims the rect to the visible band, which VisIndex then uses to decide whether the
        // header overlaps the queried range.
        boundingRect.bottom = boundingRect.top + mVisibleHeight;
    }
}
