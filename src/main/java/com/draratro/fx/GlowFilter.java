/*
 * Brightens a bitmap by adding a blurred copy of its colours back onto the original. The static
 * apply blurs with two clamped-edge passes of the inherited convolveAndTranspose, then adds each
 * blurred red, green and blue channel, scaled by 4 * amount, to the original pixel while keeping
 * the original alpha.
 */
package com.draratro.fx;

import android.graphics.Bitmap;

public class GlowFilter extends GaussianBlurFilter
{
    private float mAmount;

    public GlowFilter()
    {
        this(0.5f);
    }

    public GlowFilter(float amount)
    {
        // The blur radius is fixed at 2 for instances; only amount comes from the caller.
        super(2.0f);

        mAmount = amount;
    }

    @Override
    public Bitmap apply(Bitmap image)
    {
        return GlowFilter.apply(image, radius(), makeKernel(radius()), alpha(), mAmount);
    }

    public static Bitmap apply(Bitmap image, float radius, boolean includeAlpha, float amount)
    {
        return GlowFilter.apply(image, radius, GlowFilter.makeKernel(radius), includeAlpha, amount);
    }

    public static Bitmap apply(Bitmap image, float radius, Kernel kernel, boolean includeAlpha, float amount)
    {
        int width = image.getWidth();
        int height = image.getHeight();

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int[] newPixels = new int[width * height];
        int[] oldPixels = new int[width * height];
        image.getPixels(newPixels, 0, width, 0, 0, width, height);

        // With a radius of zero or less the blur is skipped, so the unblurred pixels are added to
        // themselves.
        if (radius > 0)
        {
            GlowFilter.convolveAndTranspose(kernel, newPixels, oldPixels, width, height, includeAlpha, CLAMP_EDGES);
            GlowFilter.convolveAndTranspose(kernel, oldPixels, newPixels, height, width, includeAlpha, CLAMP_EDGES);
        }

        // The first blur pass overwrote oldPixels, so the original pixels must be read again
        // before combining.
        image.getPixels(oldPixels, 0, width, 0, 0, width, height);
        int index = 0;
        // For example, amount 0.5 gives scale 2, so an original red of 100 with a blurred red of
        // 80 sums to 260 before PixelUtils.clamp.
        float scale = 4 * amount;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int a1 = oldPixels[index];
                int a2 = newPixels[index];

                // Add the scaled blurred color onto the original color, keeping the original alpha
                int red = PixelUtils.clamp((int)(((a1 >> 16) & 0xff) + ((a2 >> 16) & 0xff) * scale));
                int green = PixelUtils.clamp((int)(((a1 >> 8) & 0xff) + ((a2 >> 8) & 0xff) * scale));
                int blue = PixelUtils.clamp((int)((a1 & 0xff) + (a2 & 0xff) * scale));

                newPixels[index] = (a1 & 0xFF000000) | (red << 16) | (green << 8) | blue;

                index++;
            }
        }

        newBitmap.setPixels(newPixels, 0, width, 0, 0, width, height);

        return newBitmap;
    }
}
