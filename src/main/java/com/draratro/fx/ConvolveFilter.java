package com.draratro.fx;

/**
 * Base of the filters that convolve an image with a {@link Kernel}. The edge action says what a
 * kernel reads beyond the image: zero, the nearest edge pixel, or the pixel from the opposite edge.
 */
public abstract class ConvolveFilter implements BitmapFilter {

    public static final int ZERO_EDGES = 0;
    public static final int CLAMP_EDGES = 1;
    public static final int WRAP_EDGES = 2;

    private final Kernel mKernel;
    private final boolean mAlpha;

    protected ConvolveFilter(Kernel kernel, boolean alpha) {
        mKernel = kernel;
        mAlpha = alpha;
    }

    protected Kernel kernel() {
        return mKernel;
    }

    /** Whether the alpha channel is convolved too. */
    protected boolean alpha() {
        return mAlpha;
    }
}
