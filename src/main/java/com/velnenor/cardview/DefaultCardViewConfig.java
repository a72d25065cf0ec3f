/*
 * Picks a CardViewConfig either from screen width and orientation or from an explicit mode and
 * variant, and holds the per-level grid templates and tile aspects that the config classes read.
 * Width decides between large and normal, and orientation decides whether the landscape subclass
 * is used. The JP families can be reached only through create.
 */
package com.velnenor.cardview;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.draratro.tvsideview.common.util.DevLog;

public class DefaultCardViewConfig {

    /**
     * Width threshold in dp; isLarge converts it to pixels using the display density.
     */
    private static final float MAX_WIDTH_NORMAL_DP = 680;

    // One template per level; each cell holds the index of the tile covering it.
    static final int[][][] TEMPLATE_NORMAL = {
            { { 0, 1, 2, 3 } },
            { { 0, 0, 1 },
              { 0, 0, 2 },
              { 3, 4, 5 } },
            { { 0, 1 } },
            { { 0 } },
    };

    /**
     * In level 1 of TEMPLATE_NORMAL, tile 0 covers a 2x2 block with tiles 1 and 2 stacked beside
     * it, six tiles in all; this JP set uses nine single cells there instead.
     */
    static final int[][][] TEMPLATE_NORMAL_JP = {
            { { 0, 1, 2, 3 } },
            { { 0, 1, 2 },
              { 3, 4, 5 },
              { 6, 7, 8 } },
            { { 0, 1 } },
            { { 0 } },
    };

    /**
     * Level 0 gives tile 0 a 2x2 block and packs eleven single tiles around it across five
     * columns.
     */
    static final int[][][] TEMPLATE_LARGE = {
            { { 0, 0, 1, 2, 3 },
              { 0, 0, 4, 5, 6 },
              { 7, 8, 9, 10, 11 } },
            { { 0, 0, 1, 2 },
              { 0, 0, 3, 4 },
              { 5, 6, 7, 8 } },
            { { 0, 1, 2 } },
            { { 0, 1 } },
    };

    /**
     * Differs from TEMPLATE_LARGE only at level 1, which has twelve single cells in four columns.
     */
    static final int[][][] TEMPLATE_LARGE_JP = {
            { { 0, 0, 1, 2, 3 },
              { 0, 0, 4, 5, 6 },
              { 7, 8, 9, 10, 11 } },
            { { 0, 1, 2, 3 },
              { 4, 5, 6, 7 },
              { 8, 9, 10, 11 } },
            { { 0, 1, 2 } },
            { { 0, 1 } },
    };

    /**
     * Indexed by level like the templates; getTileAspect returns the entry for the requested
     * level.
     */
    static final float[] ASPECTS_NORMAL = { 1, 0.755f, 0.74f, 2 };
    static final float[] ASPECTS_LARGE = { 1, 0.82f, 0.79f, 2 };

    public static boolean isLarge(Resources res, int screenWidth) {
        // Example: at density 2 the threshold is 1360 px, so a width of 1400 px counts as large.
        return screenWidth > MAX_WIDTH_NORMAL_DP * res.getDisplayMetrics().density;
    }

    private static boolean isLandscape(Resources res) {
        return res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Never returns a JP config; landscape is read from the current resource configuration.
     */
    public static CardViewConfig fromWidth(Resources res, int gridWidth) {
        CardViewConfig cfg;
        if (isLarge(res, gridWidth)) {
            cfg = isLandscape(res) ? new DefaultCardViewConfig$LargeLandscape() : new DefaultCardViewConfig$Large();
        } else {
            DevLog.e("CardViewConfig", "!isLarge -- normal");
            cfg = isLandscape(res) ? new DefaultCardViewConfig$NormalLandscape() : new DefaultCardViewConfig$Normal();
        }
        return cfg;
    }

    public static CardViewConfig create(DefaultCardViewConfig$Mode mode, int variant) {
        // Variant 1 gives the family's non-landscape class and variant 2 its landscape class; any
        // other variant breaks out to the exception below.
        switch (mode) {
            case NORMAL:
                switch (variant) {
                    case 1:
                        return new DefaultCardViewConfig$Normal();
                    case 2:
                        return new DefaultCardViewConfig$NormalLandscape();
                }
                break;

            case NORMAL_JP:
                switch (variant) {
                    case 1:
                        return new DefaultCardViewConfig$NormalJP();
                    case 2:
                        return new DefaultCardViewConfig$NormalLandscapeJP();
                }
                break;

            case LARGE:
                switch (variant) {
                    case 1:
                        return new DefaultCardViewConfig$Large();
                    case 2:
                        return new DefaultCardViewConfig$LargeLandscape();
                }
                break;

            case LARGE_JP:
                switch (variant) {
                    case 1:
                        return new DefaultCardViewConfig$LargeJP();
                    case 2:
                        return new DefaultCardViewConfig$LargeLandscapeJP();
                }
                break;
        }

        throw new IllegalArgumentException("Invalid config: " + mode + ", " + variant);
    }
}
