/*
 * Helpers that fit a TextView's font to a pixel height and measure the height of a single glyph,
 * reusing static scratch objects instead of allocating on each call.
 */
package com.velnenor.cardview;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public class FontUtil {

    private static final Paint.FontMetrics sScratchFontMetrics = new Paint.FontMetrics();
    private static final char[] sScratchArray = new char[1];
    private static final Rect sScratchRect = new Rect();

    private FontUtil() {
    }

    public static void textSizeFromViewHeight(TextView textView, int viewHeight) {
        TextPaint p = textView.getPaint();
        Paint.FontMetrics metrics = sScratchFontMetrics;

        float oldSize = p.getTextSize();
        p.setTextSize(viewHeight);
        p.getFontMetrics(metrics);
        // Both top and ascent are negative above the baseline, so Math.min picks whichever reaches
        // higher and fontHeight covers the tallest extent plus bottom and leading.
        float fontHeight = metrics.bottom - Math.min(metrics.top, metrics.ascent) + metrics.leading;
        float compensate = fontHeight / viewHeight;
        // Restores the paint before setTextSize so the probe size does not stay on the view's
        // paint.
        p.setTextSize(oldSize);

        // Example: viewHeight 40 with a 48 px font height at size 40 gives compensate 1.2 and a
        // text size of about 33.3 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight / compensate);
    }

    public static int charHeight(char c, TextPaint forPaint) {
        char[] s = sScratchArray;
        Rect r = sScratchRect;
        s[0] = c;
        forPaint.getTextBounds(s, 0, 1, r);
        return r.height();
    }
}
