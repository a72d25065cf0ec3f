package com.draratro.fx;

/**
 * Pixel helpers of the filters.
 */
public final class PixelUtils {

    private PixelUtils() {
    }

    /** Clamps a channel value to 0..255. */
    public static int clamp(int c) {
        if (c < 0) {
            return 0;
        }
        if (c > 255) {
            return 255;
        }
        return c;
    }
}
