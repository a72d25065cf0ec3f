/*
 * Counts fitting characters by measuring one char at a time and stopping at the first one that
 * would push the running width past maxWidth.
 */
package text.measure;

import android.graphics.Paint;

/**
 * Char-by-char symbol measurer, used instead of Paint.breakText(...) on a Nexus 5 running release "L".
 */
public class CharByCharMeasurer extends TextMeasurer {
    @Override
    public int countFittingCharsInRange(Paint paint,
                                        CharSequence text,
                                        int start,
                                        int end,
                                        float maxWidth) {
        float previousMaxWidth = 0;
        int charCount = 0;

        for (int position = start; position < end; ++position) {
            // Each char width is truncated to int before being added: with widths 5.7 and 6.2 and
            // maxWidth 11, the sums are 5 and 11, neither exceeds 11, so both fit and the result
            // is 2.
            final float cumulativeMaxWidth = previousMaxWidth +
                (int) paint.measureText(text, position, position + 1);

            if (cumulativeMaxWidth > maxWidth) {
                break;
            }

            previousMaxWidth = cumulativeMaxWidth;
            ++charCount;
        }

        // Is 0 when start is not below end or when the first char alone is wider than maxWidth.
        return charCount;
    }
}
