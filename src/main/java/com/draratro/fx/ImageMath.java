package com.draratro.fx;

/**
 * Numeric helpers of the filters.
 */
public final class ImageMath {

    private ImageMath() {
    }

    /** Clamps x to the range a..b. */
    public static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }

    /** The remainder of a / b, always in 0..b for a positive b. */
    public static double mod(double a, double b) {
        int n = (int) (a / b);
        a -= n * b;
        if (a < 0) {
            return a + b;
        }
        return a;
    }
}
