/*
 * Applies a themed text style to a TextView: the first call for a style resource id reads the
 * Genre styleable attributes from the theme and caches them, and later calls reuse the cached
 * values. When the Japanese genre flag is set, fixed padding and text size replace the themed
 * ones, except for the bottom padding.
 */
package com.draratro.sel.espresso.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;

import com.draratro.sel.espresso.R.styleable;
import com.draratro.ui.Padding;
import com.draratro.ui.TextView;

public class Styles {

    /**
     * Keyed by style resource id and shared by every call; entries are never removed.
     */
    private static final SparseArray<Style> STYLES = new SparseArray<Style>();

    private static final int JP_GENRE_TEXT_PADDING = 18;
    private static final int JP_GENRE_TEXT_SIZE = 24;


    public static void apply(TextView text, int style, boolean isJpGenre) {

        Style s = null;

        s = getCachedStyle(style);

        if (s == null) {
            s = new Style();

            Context c = text.getContext();
            TypedArray attrs = c.getTheme().obtainStyledAttributes(null, styleable.Genre, 0, style);
            // The indices are positions in the styleable.Genre array; when the gravity attribute
            // is absent, left and top are used.
            s.gravity = attrs.getInt(2, Gravity.LEFT | Gravity.TOP);
            s.textColor = attrs.getColor(1, 0);
            s.typeface = attrs.getString(10);
            s.textSize = attrs.getDimensionPixelSize(0, JP_GENRE_TEXT_PADDING);
            // setTextSize(float) takes scaled pixels, so the pixel size is divided by
            // scaledDensity, e.g. 48 px at 2.0 becomes 24.
            s.textSize = (int) (s.textSize / c.getResources().getDisplayMetrics().scaledDensity);
            s.lineSpacingMultiplier = attrs.getFloat(9, 1f);
            s.maxLines = attrs.getInt(8, 3);
            s.padding.bottom = attrs.getDimensionPixelSize(7, 0);
            s.padding.left = attrs.getDimensionPixelSize(4, 0);
            s.padding.right = attrs.getDimensionPixelSize(6, 0);
            s.padding.top = attrs.getDimensionPixelSize(5, 0);
            attrs.recycle();

            STYLES.put(style, s);
        }

        text.setGravity(s.gravity);
        text.setLineSpacing(0, s.lineSpacingMultiplier);
        text.setTypeface(s.typeface);
        text.setTextColor(s.textColor);
        text.setMaxLines(s.maxLines);

        if (!isJpGenre) {
            text.setPadding(s.padding.left, s.padding.top, s.padding.right, s.padding.bottom);
            text.setTextSize(s.textSize);
        } else {
            // 18 dp in pixels, e.g. 36 at density 2.0, applied to the left, top and right sides.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, JP_GENRE_TEXT_PADDING,
                    text.getContext().getResources().getDisplayMetrics());

            text.setPadding(pad, pad, pad, s.padding.bottom);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, JP_GENRE_TEXT_SIZE);
        }

        // The shadow is set in both branches.
        text.setShadowLayer(10, 0, 0, 0x66000000);
    }


    private static Style getCachedStyle(int key) {
        return STYLES.get(key);
    }


    static final class Style {
        public int gravity;
        public int textColor;
        public String typeface;
        public int textSize;
        public float lineSpacingMultiplier;
        public int maxLines;
        public com.draratro.ui.Padding padding = new Padding();
    }
}
