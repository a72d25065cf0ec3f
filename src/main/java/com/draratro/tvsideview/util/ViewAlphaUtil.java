/*
 * Dims or restores ImageViews and TextViews by setting the drawable or text-color alpha, with 153
 * of 255 as the dimmed level; any other view type is rejected.
 */
package com.draratro.tvsideview.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewAlphaUtil {
    public static final int ALPHA_OPAQUE = 255;
    public static final int ALPHA_DIM = 153; // 60%

    public static void setImageAlpha(ImageView imageView, int alpha) {
        if (imageView.getDrawable() == null) return;
        // mutate gives this view its own drawable state, so other views using the same drawable
        // resource are not dimmed too.
        imageView.getDrawable().mutate().setAlpha(alpha);
    }

    public static void setTextAlpha(TextView textView, int alpha) {
        // withAlpha replaces the alpha of every state color, so undim forces full opacity instead
        // of restoring the earlier value.
        textView.setTextColor(textView.getTextColors().withAlpha(alpha));
    }

    public static void dimView(View v) {
        if (v instanceof ImageView) {
            setImageAlpha((ImageView) v, ALPHA_DIM);
        } else if (v instanceof TextView) {
            setTextAlpha((TextView) v, ALPHA_DIM);
        } else {
            throw new IllegalArgumentException("view should be ImageView or TextView.");
        }
    }

    public static void undimView(View v) {
        if (v instanceof ImageView) {
            setImageAlpha((ImageView) v, ALPHA_OPAQUE);
        } else if (v instanceof TextView) {
            setTextAlpha((TextView) v, ALPHA_OPAQUE);
        } else {
            throw new IllegalArgumentException("view should be ImageView or TextView.");
        }
    }
}
