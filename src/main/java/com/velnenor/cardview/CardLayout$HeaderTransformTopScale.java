/*
 * Top header transform that pins the header to the card top and scales it up once it lies below
 * that top; otherwise it falls back to the parent's motion and fade.
 */
package com.velnenor.cardview;

class CardLayout$HeaderTransformTopScale extends CardLayout$HeaderTransformTop {
    private static final float SCALE_FACTOR = 1f;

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
            // Example: cardTop 0, view.y 200 and cardHeight 800 give a scale of 1.25.
            return 1 - ((cardTop - view.y) * SCALE_FACTOR / cardHeight);
        }
        return super.getScale(view, cardTop, cardHeight);
    }
}
