/*
 * Abstract strategy for counting how many characters fit in a given width, with a factory that
 * picks the implementation from the device build. MeasurerFactory.create returns
 * CharByCharMeasurer only when the release string is L on a Nexus 5 model, and BreakTextMeasurer
 * on every other device.
 */
package text.measure;

import android.graphics.Paint;
import android.os.Build;

public abstract class TextMeasurer {
    public int countFittingChars(Paint paint, CharSequence text, float maxWidth) {
        // Measures the whole text, from index 0 to its length.
        return countFittingCharsInRange(paint, text, 0, text.length(), maxWidth);
    }

    public abstract int countFittingCharsInRange(Paint paint,
                                                 CharSequence text,
                                                 int start,
                                                 int end,
                                                 float maxWidth);

    public static class MeasurerFactory {
        public static final String ANDROID_L_RELEASE = "L";
        public static final String NEXUS_5_MODEL = "Nexus 5";

        public TextMeasurer create() {
            // Both checks must hold; the release must equal "L" exactly and case-sensitively while
            // the model comparison ignores case, so model "nexus 5" matches but release "l" or
            // "5.0" selects BreakTextMeasurer.
            return isLollipop() && isNexus5()
                ? new CharByCharMeasurer()
                : new BreakTextMeasurer();
        }

        public final boolean isLollipop() {
            return ANDROID_L_RELEASE.equals(Build.VERSION.RELEASE);
        }

        public final boolean isNexus5() {
            return NEXUS_5_MODEL.equalsIgnoreCase(Build.MODEL);
        }
    }
}
