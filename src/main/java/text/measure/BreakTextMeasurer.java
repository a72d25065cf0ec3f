/*
 * Counts how many characters of a range fit within a width by delegating to Android's
 * Paint.breakText, measuring forwards from start.
 */
package text.measure;

import android.graphics.Paint;

public class BreakTextMeasurer extends TextMeasurer {
    @Override
    public int countFittingCharsInRange(Paint paint,
                                        CharSequence text,
                                        int start,
                                        int end,
                                        float maxWidth) {
        // Passing null for the measured-width array means only the count comes back, not the width
        // actually used.
        return paint.breakText(text, start, end, /* measureForwards */ true, maxWidth,
            /* measuredWidth */ null);
    }
}
