/*
 * Side header transform with a different rule while the header lies below the card top: there it
 * is pinned to the card top, enlarged and fully opaque. Otherwise the side rules apply.
 */
package com.velnenor.cardview;

class CardLayout$HeaderTransformSideTopScale extends CardLayout$HeaderTransformSide {
    private static final float SCALE_FACTOR = 0.33333334F;

    public CardLayout$HeaderTransformSideTopScale(int visibleHeight) {
        super(visibleHeight);
    }

    @Override
    public float getTranslationY(CardView$LayoutParams view, int cardTop, int cardHeight) {
        if (cardTop < view.y) {
            return cardTop - view.y;
        }
        return super.getTranslationY(view, cardTop, cardHeight);
    }

    @Override
    public float getScale(CardView$LayoutParams view, int cardTop, int cardHeight) {
        if (cardTop < view.y) {
            // The numerator is negative here, so the scale exceeds 1; for example, cardTop 0,
            // view.y 300 and cardHeight 900 give 1 + 100/900, about 1.11.
            return 1 - ((cardTop - view.y) * SCALE_FACTOR / cardHeight);
        }
        return super.getScale(view, cardTop, cardHeight);
    }

    @Override
    public float getAlpha(CardView$LayoutParams view, int cardTop, int cardHeight) {
        if (cardTop < view.y) {
            return 1;
        }
        return super.getAlpha(view, cardTop, cardHeight);
    }
}
