/*
 * Base transform that returns identity values (alpha 1, no translation, scale 1) and leaves the
 * bounding rect untouched, so subclasses override only the effects they change.
 */
package com.velnenor.cardview;

import android.graphics.Rect;

abstract class CardLayout$ScreenTransformAdapter implements CardView$ScreenTransform {
    @Override
    public float getAlpha(CardView$LayoutParams view, int cardTop, int cardHeight) {
        return 1;
    }

    @Override
    public float getTranslationY(CardView$LayoutParams view, int cardTop, int cardHeight) {
        return 0;
    }

    @Override
    public float getScale(CardView$LayoutParams view, int cardTop, int cardHeight) {
        return 1;
    }

    @Override
    public void getBoundingRect(Rect boundingRect) {
    }
}
