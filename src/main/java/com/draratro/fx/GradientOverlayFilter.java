/*
 * Produces a new ARGB_8888 bitmap holding a copy of the input with a linear gradient painted over
 * a margin-inset rectangle and blended through a PorterDuff mode. Settings live in fields filled
 * by constructors or by setters that return this for chaining, and the instance apply passes them
 * to the static apply that does the drawing. The gradient line runs from the top-left to the
 * bottom-right corner of location and repeats beyond it. The default mode, DST_OVER, keeps the
 * copied image on top, so the gradient shows where that image is transparent.
 */
package com.draratro.fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.draratro.ui.Margins;

public class GradientOverlayFilter implements BitmapFilter
{
    private Rect mLocation;
    private Gradient mGradient;
    /**
     * When true, apply fills a zero right or bottom edge of location with the bitmap's width or
     * height; stays false unless adjustGradient(true) is called.
     */
    private boolean mAdjustGradient;
    private Mode mMode;
    private Margins mMargins;

    public GradientOverlayFilter(int color1, int color2)
    {
        this(new Gradient(new int[] {color1, color2},
                new float[] { 0.0f, 1.0f}));
    }

    public GradientOverlayFilter(int[] gradientColors, float[] gradientPositions)
    {
        this(new Gradient(gradientColors, gradientPositions), new Rect());
    }

    public GradientOverlayFilter(Gradient gradient)
    {
        this(gradient, new Rect());
    }

    public GradientOverlayFilter(int[] gradientColors, float[] gradientPositions, Rect location)
    {
        this(new Gradient(gradientColors, gradientPositions), location, PorterDuff.Mode.DST_OVER);
    }

    public GradientOverlayFilter(Gradient gradient, Rect location)
    {
        this(gradient, location, PorterDuff.Mode.DST_OVER);
    }

    public GradientOverlayFilter(int[] gradientColors, float[] gradientPositions, Rect location, Mode mode)
    {
        this(new Gradient(gradientColors, gradientPositions), location, mode, new Margins());
    }

    public GradientOverlayFilter(Gradient gradient, Rect location, Mode mode)
    {
        this(gradient, location, mode, new Margins());
    }

    public GradientOverlayFilter(int[] gradientColors, float[] gradientPositions,
                                 Rect location, Mode mode, Margins margins)
    {
        this(new Gradient(gradientColors, gradientPositions), location, mode, margins);
    }

    public GradientOverlayFilter(Gradient gradient, Rect location, Mode mode, Margins margins)
    {
        // The gradient is cloned so later edits to the caller's Gradient do not change this
        // filter; location and margins are kept by reference.
        mGradient = gradient.clone();
        mLocation = location;
        mMargins = margins;
        mMode = mode;
    }

    public GradientOverlayFilter adjustGradient(boolean adjustGradient)
    {
        mAdjustGradient = adjustGradient;

        return this;
    }

    public GradientOverlayFilter gradient(Gradient gradient)
    {
        mGradient = gradient.clone();

        return this;
    }

    public GradientOverlayFilter gradient(int[] gradientColors, float[] gradientPositions)
    {
        mGradient = new Gradient(gradientColors, gradientPositions);

        return this;
    }

    /**
     * The Rect is stored by reference, and apply with adjustGradient set may write into it.
     */
    public GradientOverlayFilter location(Rect location)
    {
        mLocation = location;

        return this;
    }

    public GradientOverlayFilter mode(Mode mode)
    {
        mMode = mode;

        return this;
    }

    public GradientOverlayFilter margins(Margins margins)
    {
        mMargins = margins;

        return this;
    }

    @Override
    public Bitmap apply(Bitmap bitmap)
    {
        return apply(bitmap, mGradient,
                mLocation, mMode,
                mMargins, mAdjustGradient);
    }

    public static Bitmap apply(Bitmap bitmap, int color1, int color2)
    {
        return GradientOverlayFilter.apply(bitmap, new Gradient(new int[] {color1, color2},
                new float[] { 0.0f, 1.0f}));
    }

    /**
     * Spans the gradient over the whole bitmap, from its top-left to its bottom-right corner.
     */
    public static Bitmap apply(Bitmap bitmap, Gradient gradient)
    {
        return GradientOverlayFilter.apply(bitmap, gradient,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
    }

    public static Bitmap apply(Bitmap bitmap, Gradient gradient, Rect location)
    {
        return GradientOverlayFilter.apply(bitmap, gradient, location, PorterDuff.Mode.DST_OVER);
    }

    public static Bitmap apply(Bitmap bitmap, Gradient gradient, Rect location, PorterDuff.Mode mode)
    {
        return GradientOverlayFilter.apply(bitmap, gradient,
                location, mode,
                new Margins(), false);
    }

    public static Bitmap apply(Bitmap bitmap, int[] gradientColors, float[] gradientPositions,
                               Rect location, PorterDuff.Mode mode, Margins margins)
    {
        return GradientOverlayFilter.apply(bitmap, new Gradient(gradientColors, gradientPositions),
                location, mode,
                margins, false);
    }

    public static Bitmap apply(Bitmap bitmap, Gradient gradient,
                               Rect location, Mode mode,
                               Margins margins, boolean adjustGradient)
    {
        // A null bitmap yields null rather than an empty result.
        if (bitmap == null)
        {
            return null;
        }

        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Adjust location
        if (adjustGradient)
        {
            // Only edges where both sides are 0 are widened; for example new Rect() on a 200 by
            // 100 bitmap becomes (0, 0, 200, 100). This changes the caller's Rect, including one
            // stored in a filter instance.
            if (location.right == 0 && location.left == location.right)
            {
                location.right = bitmap.getWidth();
            }

            if (adjustGradient && location.bottom == 0 && location.top == location.bottom)
            {
                location.bottom = bitmap.getHeight();
            }
        }

        Canvas canvas = new Canvas(newBitmap);

        Paint paint = new Paint();
        LinearGradient lg = new LinearGradient(location.left, location.top, location.right, location.bottom,
                gradient.colors, gradient.positions, Shader.TileMode.REPEAT);

        // The copy is drawn before the shader and transfer mode are set, so it lands unchanged and
        // only the rectangle below is blended.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);

        paint.setAntiAlias(true);
        paint.setShader(lg);

        // With a null mode the paint keeps its default compositing, which draws the gradient over
        // the image.
        if (mode != null)
        {
            paint.setXfermode(new PorterDuffXfermode(mode));
        }

        // Margins inset the painted rectangle from each bitmap edge, while the gradient's
        // coordinates stay tied to location.
        canvas.drawRect(margins.left, margins.top,
                bitmap.getWidth() - margins.right, bitmap.getHeight() - margins.bottom, paint);

        return newBitmap;
    }
}
