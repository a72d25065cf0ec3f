/*
 * Moves a header by 40% of the offset between the card top and the header, and fades it by how far
 * it extends past either card edge.
 */
package com.velnenor.cardview;

class CardLayout$HeaderTransformTop extends CardLayout$ScreenTransformAdapter {
    private static final float SPEED = 0.4f;

    @Override
    public float getTranslationY(CardView$LayoutParams view, int cardTop, int cardHeight) {
        return (cardTop - view.y) * SPEED;
    }

    @Override
    public float getAlpha(CardView$LayoutParams view, int cardTop, int cardHeight) {
        float fadeWhenOutsideFactor = Math.max(cardTop - view.y,
                (view.y + view.height) - (cardTop + cardHeight));
        // Overhang is measured in header heights; for example, a 100 px header sticking 50 px past
        // the card bottom gets alpha 0.5.
        return 1 - AnimUtil.clamp(0, 1, fadeWhenOutsideFactor * 1 / view.height);
    }
}
