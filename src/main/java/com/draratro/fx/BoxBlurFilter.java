/*
 * Blurs a bitmap with repeated box filters. The source is shrunk inside a transparent border and
 * blurred by running-sum passes that write transposed output. The result is then scaled up past
 * the original size so the halo fits. Instances hold radii, iteration count and intensity and
 * delegate to the static apply, as the default-filling overloads do.
 */
package com.draratro.fx;

import android.graphics.Bitmap;

public class BoxBlurFilter implements BitmapFilter {
    public static final int DEFAULT_HORIZONTAL_RADIUS = 3;
    public static final int DEFAULT_VERTICAL_RADIUS = 3;
    public static final int DEFAULT_NUMBER_OF_ITERATIONS = 5;
    public static final float DEFAULT_INTENSITY = 1.0f;

    private int mHorizontalRadius;
    private int mVerticalRadius;
    private int mNumberOfIterations;
    private float mIntensity;


    public BoxBlurFilter() {
        this(DEFAULT_HORIZONTAL_RADIUS, DEFAULT_VERTICAL_RADIUS,
                DEFAULT_NUMBER_OF_ITERATIONS);
    }

    public BoxBlurFilter(int radius) {
        this(radius, radius);
    }

    public BoxBlurFilter(int horizontalRadius, int verticalRadius) {
        this(horizontalRadius, verticalRadius, DEFAULT_NUMBER_OF_ITERATIONS);
    }

    public BoxBlurFilter(int horizontalRadius, int verticalRadius,
                         int numberOfIterations) {
        this(horizontalRadius, verticalRadius, numberOfIterations,
                DEFAULT_INTENSITY);
    }

    public BoxBlurFilter(int horizontalRadius, int verticalRadius,
                         int numberOfIterations, float intensity) {
        mHorizontalRadius = horizontalRadius;
        mIntensity = intensity;
        mNumberOfIterations = numberOfIterations;
        mVerticalRadius = verticalRadius;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        return apply(bitmap, mHorizontalRadius, mVerticalRadius,
                mNumberOfIterations, mIntensity);
    }

    public static Bitmap apply(Bitmap bitmap, int numberOfIterations) {
        return apply(bitmap, DEFAULT_HORIZONTAL_RADIUS, DEFAULT_VERTICAL_RADIUS,
                numberOfIterations, DEFAULT_INTENSITY);
    }

    public static Bitmap apply(Bitmap bitmap, int numberOfIterations,
                               float intensity) {
        return apply(bitmap, DEFAULT_HORIZONTAL_RADIUS, DEFAULT_VERTICAL_RADIUS,
                numberOfIterations, intensity);
    }

    /**
     * Each dimension must exceed four times its radius, or the shrink size is not positive and
     * createScaledBitmap fails. For example, a 100x80 source with radii 3 shrinks to 88x68, is
     * drawn at (6,6) on a transparent 100x80 canvas, is blurred, and is scaled to 112x92.
     */
    public static Bitmap apply(Bitmap bitmap, int horizontalRadius,
                               int verticalRadius, int numberOfIterations, float intensity) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Shrink the source and centre it, leaving a transparent border for the blur to spread into
        Bitmap borderBitmap = Bitmap.createScaledBitmap(bitmap, width - 4
                * horizontalRadius, height - 4 * verticalRadius, true);
        int[] inPixels = new int[borderBitmap.getWidth()
                * borderBitmap.getHeight()];
        borderBitmap.getPixels(inPixels, 0, borderBitmap.getWidth(), 0, 0,
                borderBitmap.getWidth(), borderBitmap.getHeight());
        newBitmap.eraseColor(0x00000000);
        newBitmap.setPixels(inPixels, 0, borderBitmap.getWidth(),
                2 * horizontalRadius, 2 * verticalRadius,
                borderBitmap.getWidth(), borderBitmap.getHeight());
        // Only the shrunk copy is recycled; the caller's bitmap is left as it was.
        borderBitmap.recycle();

        // Each blur call reads one of these arrays and writes the other, so after the two calls
        // per iteration the result is back in pixels.
        int[] pixels = new int[width * height];
        int[] outPixels = new int[width * height];
        newBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Lookup tables mapping a channel sum to its average over the kernel
        int hDivide = (horizontalRadius + horizontalRadius + 1);
        // A window of 2r+1 pixels sums to at most 255*(2r+1), so 256*(2r+1) entries cover every
        // sum; with r=3, a sum of 700 maps to 100.
        int[] hDivisor = new int[256 * hDivide];
        for (int i = 0; i < hDivisor.length; i++) {
            hDivisor[i] = i / hDivide;
        }
        int[] vDivisor = hDivisor;
        if (horizontalRadius != verticalRadius) {
            int vDivide = (verticalRadius + verticalRadius + 1);
            vDivisor = new int[256 * vDivide];
            for (int i = 0; i < vDivisor.length; i++) {
                vDivisor[i] = i / vDivide;
            }
        }

        // Each pass blurs rows and writes them transposed, so two passes cover both directions
        for (int i = 0; i < numberOfIterations; i++) {
            blur(pixels, outPixels, width, height, horizontalRadius, intensity,
                    hDivisor);
            // Passing height as width runs this call along the original columns, and its
            // transposed write restores the original layout.
            blur(outPixels, pixels, height, width, verticalRadius, intensity,
                    vDivisor);
        }
        // With zero iterations the loop is skipped, leaving only the shrink and rescale.
        newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        borderBitmap = Bitmap.createScaledBitmap(newBitmap, width + 2 * 2
                * horizontalRadius, height + 2 * 2 * verticalRadius, true);
        newBitmap.recycle();
        return borderBitmap;
    }

    /**
     * Box-blurs each row with a running sum: the window total is seeded, then for each x the
     * average is written and the window slides one pixel right. Pixel (x,y) is written to
     * x*height+y, so the output is transposed. An intensity above 1 can overflow a channel: 1.5 on
     * an average of 200 gives 300, which is clamped to 255.
     */
    private static void blur(int[] in, int[] out, int width, int height,
                             int radius, float intensity, int[] div) {
        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            // Seeding clamps indices to the row; with radius 3, pixel 0 is counted four times,
            // plus pixels 1 to 3.
            for (int i = -radius; i <= radius; i++) {
                int rgb = in[inIndex + ImageMath.clamp(i, 0, width - 1)];
                a += (rgb >> 24) & 0xff;
                r += (rgb >> 16) & 0xff;
                g += (rgb >> 8) & 0xff;
                b += rgb & 0xff;
            }

            int outIndex = y;
            for (int x = 0; x < width; x++) {

                // Intensity multiplies each channel average before it is shifted into place; at
                // 1.0 every channel is the plain window average.
                out[outIndex] = (ImageMath.clamp((int) (div[a] * intensity), 0, 255) << 24)
                        | (ImageMath.clamp((int) (div[r] * intensity), 0, 255) << 16)
                        | (ImageMath.clamp((int) (div[g] * intensity), 0, 255) << 8)
                        | ImageMath.clamp((int) (div[b] * intensity), 0, 255);

                int i1 = x + radius + 1;
                if (i1 > width - 1) {
                    i1 = width - 1;
                }
                // Clamping the leaving index at 0 removes one of the repeated edge copies counted
                // while seeding, so the sum stays a true window total.
                int i2 = x - radius;
                if (i2 < 0) {
                    i2 = 0;
                }
                int rgb1 = in[inIndex + i1];
                int rgb2 = in[inIndex + i2];

                a += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
                // Subtracting the masked fields and then shifting gives the exact channel
                // difference, with its sign kept by the arithmetic shift; alpha is shifted before
                // masking because its top bit makes the int negative.
                r += (((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16);
                g += (((rgb1 & 0xff00) - (rgb2 & 0xff00)) >> 8);
                b += (rgb1 & 0xff) - (rgb2 & 0xff);
                outIndex += height;
            }

            inIndex += width;
        }
    }
}
