/*
 * Derives a single accent color from a bitmap and pushes it to a DetailViewPager. The constructor
 * stores the bitmap and pager, and startAnalysis or analyzeAsync hands the bitmap to
 * Image.analyzeAsync with color extraction enabled. The analyzer later calls onComplete on this
 * object, which takes the first extracted color, clamps its brightness and saturation in HSV
 * space, and calls applyColor on the pager. release sets the cancelled flag and drops both
 * references, so a result arriving afterwards is ignored.
 */
package app.detail2;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.draratro.nfx.app.basel.Image;
import com.draratro.nfx.app.basel.ImageAnalyzerListener;
import com.draratro.nfx.app.basel.ImageAnalyzerResult;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;

import java.util.List;

public class DetailColorExtractor implements ImageAnalyzerListener {

    public DetailViewPager viewPager;
    public Bitmap bitmap;
    public boolean cancelled;

    public static final int DEFAULT_COLOR = 0x919191;
    public static final int FALLBACK_COLOR = DEFAULT_COLOR;

    public static void logDebug(String s) {
    }

    /**
     * Can be called while analysis is pending: onComplete checks cancelled first, and a null pager
     * also blocks the applyColor call, so a late result does not reach the pager.
     */
    public void release() {
        cancelled = true;
        bitmap = null;
        viewPager = null;
    }

    /**
     * A null bitmap leaves the object cancelled from the start, so analysis never starts and
     * startAnalysis returns false.
     */
    public DetailColorExtractor(Bitmap bitmap, DetailViewPager viewPager) {
        if (bitmap == null) {
            release();
        } else {
            this.bitmap = bitmap;
            this.viewPager = viewPager;
        }
    }

    /**
     * Analyzes the bitmap and extracts its colors asynchronously.
     */
    public void analyzeAsync() {
        if (bitmap != null && viewPager != null && !cancelled) {
            Image.Parameters parameters = new Image.Parameters();
            parameters.useColorExtraction = true;
            Image.analyzeAsync(viewPager.getContext(), bitmap, parameters, this);
        }
    }

    /**
     * Returns false only once cancelled; true does not mean analysis actually ran, since
     * analyzeAsync still requires both a bitmap and a pager.
     */
    public boolean startAnalysis() {
        if (cancelled) return false;
        analyzeAsync();
        return true;
    }


    @Override
    public void onComplete(Object extractedColor, ImageAnalyzerResult immutableData) {
        if (!cancelled) {
            List<?> colors = immutableData.getColors();
            int[] extractedIntColor = null;
            // An empty color list leaves the pager unchanged.
            if (colors.size() != 0) {
                extractedIntColor = (int[]) colors.get(0);
                int extractedCustomColorAndroid = Image.convertToAndroidColor(extractedIntColor);
                logDebug("  EXTRACTED COLOR : (R,G,B) = ( " + Color.red(extractedCustomColorAndroid) + ", " + Color.green(extractedCustomColorAndroid) + ", " + Color.blue(extractedCustomColorAndroid) + " )");
                float[] hsv = new float[3];
                Color.colorToHSV(extractedCustomColorAndroid, hsv);
                logDebug("  HSV : " + hsv[0] + ", " + hsv[1] + ", " + hsv[2] + ", )");
                // The second applyColor argument is fixed at 255 on every path below.
                int transparencyTruncated = 255;
                // Dark example: V 0.10 with S 0.50 becomes V 0.20 with S 0.30.
                if (hsv[2] < 0.20f) {
                    // raise dark colors to a minimum brightness
                    hsv[2] = 0.20f;
                    logDebug("  BRIGHTNESS A : * new = " + hsv[2]);
                    if (hsv[1] > 0.30f) {
                        hsv[1] = 0.30f;
                        logDebug("  SATURATION A : * new = " + hsv[1]);
                    } else if (hsv[1] > 0.80f) {
                        hsv[1] = 0.80f;
                        logDebug("  SATURATION B : * new = " + hsv[1]);
                    } else {
                        logDebug("  SATURATION C : new = " + hsv[1]);
                    }
                } else if (hsv[2] > 0.80f) {
                    // no super-bright colors
                    hsv[2] = 0.70f;
                    logDebug("  BRIGHTNESS B : * new = " + hsv[2]);
                    // Bright example: V 0.90 with S 0.40 becomes V 0.70 with S raised to 0.70; S
                    // 0.90 would instead be capped to 0.80.
                    if (hsv[1] < 0.50f) {
                        hsv[1] = 0.70f;
                        logDebug("  SATURATION A : * new = " + hsv[1]);
                    } else if (hsv[1] > 0.80f) {
                        hsv[1] = 0.80f;
                        logDebug("  SATURATION B : * new = " + hsv[1]);
                    } else {
                        logDebug("  SATURATION C : new = " + hsv[1]);
                    }
                } else {
                    logDebug("  BRIGHTNESS C : new = " + hsv[2]);
                    // Mid-range brightness keeps V and boosts S by half, capped at 0.85: S 0.40
                    // becomes 0.60, while S 0.70 would become 1.05 and is cut to 0.85.
                    hsv[1] *= 1.5f;
                    hsv[1] = Math.min(hsv[1], 0.85f);
                    logDebug("  SATURATION : * new = " + hsv[1]);
                }
                int resultingColor = Color.HSVToColor(hsv);
                logDebug("  SAT CONV COLOR : (R,G,B) = ( " + Color.red(resultingColor) + ", " + Color.green(resultingColor) + ", " + Color.blue(resultingColor) + " )");
                if (viewPager != null) {
                    viewPager.applyColor(resultingColor,transparencyTruncated);
                }
            }
        }
    }
}
