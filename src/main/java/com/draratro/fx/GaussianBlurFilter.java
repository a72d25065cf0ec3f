/*
 * Blurs a bitmap with a Gaussian kernel built from a radius, applied as two one-dimensional passes
 * of convolveAndTranspose. The first pass blurs each row and writes it transposed, so the second
 * pass, with width and height swapped, blurs the original columns and transposes the data back.
 * The instance apply takes the kernel and alpha flag handed to ConvolveFilter at construction. The
 * static apply wraps edges, while subclasses can pass other edge actions to the same helper.
 */
package com.draratro.fx;

import android.graphics.Bitmap;

public class GaussianBlurFilter extends ConvolveFilter
{
    /**
     * Radius given to makeKernel at construction, exposed to subclasses through radius().
     */
    private float mRadius;

    public GaussianBlurFilter()
    {
        this(8.0f);
    }

    public GaussianBlurFilter(float radius)
    {
        this(radius, true);
    }

    public GaussianBlurFilter(float radius, boolean includeAlpha)
    {
        // The kernel is built once here and handed to ConvolveFilter; the instance apply reads it
        // back through kernel().
        super(makeKernel(radius), includeAlpha);

        mRadius = radius;
    }

    @Override
    public Bitmap apply(Bitmap image)
    {
        return GaussianBlurFilter.apply(image, kernel(), alpha());
    }

    public static Bitmap apply(Bitmap image, float radius)
    {
        return GaussianBlurFilter.apply(image, radius, true);
    }

    public static Bitmap apply(Bitmap image, float radius, boolean includeAlpha)
    {
        return GaussianBlurFilter.apply(image, makeKernel(radius), includeAlpha);
    }

    public static Bitmap apply(Bitmap image, Kernel kernel, boolean includeAlpha)
    {
        int width = image.getWidth();
        int height = image.getHeight();

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int[] pixels = new int[width * height];
        int[] oldPixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);

        // The first pass stores its result transposed in oldPixels, with rows height long; the
        // second swaps width and height so it blurs the original columns and leaves pixels in the
        // original row layout for setPixels.
        GaussianBlurFilter.convolveAndTranspose(kernel, pixels, oldPixels, width, height, includeAlpha, WRAP_EDGES);
        GaussianBlurFilter.convolveAndTranspose(kernel, oldPixels, pixels, height, width, includeAlpha, WRAP_EDGES);

        newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return newBitmap;
    }

    /**
     * Convolves each row of inPixels with the kernel weights centred on each pixel and writes
     * pixel (x, y) to outPixels[x * height + y], so the output is the transpose of the input; zero
     * weights are skipped.
     */
    protected static void convolveAndTranspose(Kernel kernel, int[] inPixels, int[] outPixels, int width, int height, boolean alpha, int edgeAction)
    {
        float[] matrix = kernel.getKernelData(null);
        int cols = kernel.getWidth();
        int cols2 = cols / 2;

        for (int y = 0; y < height; y++)
        {
            int index = y;
            int offset = y * width;

            for (int x = 0; x < width; x++)
            {
                float r = 0, g = 0, b = 0, a = 0;

                for (int col = -cols2; col <= cols2; col++)
                {
                    float f = matrix[cols2 + col];

                    if (f != 0)
                    {
                        int ix = x + col;
                        // Out-of-range taps are mapped by edgeAction; with width 10 and ix -2,
                        // wrapping gives (-2 % 10 + 10) % 10 = 8, the far end of the row, while
                        // clamping gives 0.
                        if (ix < 0)
                        {
                            if (edgeAction == CLAMP_EDGES)
                            {
                                ix = 0;
                            }
                            else if (edgeAction == WRAP_EDGES)
                            {
                                ix = (ix % width + width) % width;
                            }
                        }
                        else if (ix >= width)
                        {
                            if (edgeAction == CLAMP_EDGES)
                            {
                                ix = width - 1;
                            }
                            else if (edgeAction == WRAP_EDGES)
                            {
                                ix = (ix % width + width) % width;
                            }
                        }

                        int rgb = inPixels[ix + offset];
                        a += f * ((rgb >> 24) & 0xff);
                        r += f * ((rgb >> 16) & 0xff);
                        g += f * ((rgb >> 8) & 0xff);
                        b += f * (rgb & 0xff);
                    }
                }

                // Adding 0.5 before the int cast rounds the non-negative sums to nearest; with
                // alpha false the output alpha is forced to fully opaque.
                int ia = alpha ? PixelUtils.clamp((int)(a + 0.5)) : 0xFF;
                int ir = PixelUtils.clamp((int)(r + 0.5));
                int ig = PixelUtils.clamp((int)(g + 0.5));
                int ib = PixelUtils.clamp((int)(b + 0.5));

                outPixels[index] = ((ia << 24) | (ir << 16) | (ig << 8) | ib);
                index += height;
            }
        }
    }

    /**
     * Builds 2 * ceil(radius) + 1 Gaussian weights with sigma radius / 3, zeroes taps farther than
     * radius, then divides by the total so the weights sum to 1, which also cancels the constant
     * divisor. For radius 2.5, r is 3 and rows is 7; the end taps at distance 3 have 9 > 6.25 and
     * are zero, leaving five nonzero weights.
     */
    protected static Kernel makeKernel(float radius)
    {
        int r = (int)Math.ceil(radius);
        int rows = r * 2 + 1;
        float[] matrix = new float[rows];
        float sigma = radius / 3;
        float sigma22 = 2 * sigma * sigma;
        float sigmaPi2 = 2 * (float)Math.PI * sigma;
        float sqrtSigmaPi2 = (float)Math.sqrt(sigmaPi2);
        float radius2 = radius * radius;
        float total = 0;
        int index = 0;

        for (int row = -r; row <= r; row++)
        {
            float distance = row * row;
            if (distance > radius2)
            {
                matrix[index] = 0;
            }
            else
            {
                matrix[index] = (float)Math.exp(-(distance) / sigma22) / sqrtSigmaPi2;
            }

            total += matrix[index];
            index++;
        }

        for (int i = 0; i < rows; i++)
        {
            matrix[i] /= total;
        }

        return new Kernel(rows, 1, matrix);
    }

    protected float radius()
    {
        return mRadius;
    }
}
