package com.draratro.fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;

import com.draratro.ui.TextView;

/**
 * Blurs a piece of text with a glow effect applied around them. Similar to an
 * inner shadow except the fill color and glow color are same.
 * 
 */
public class TextGlowFilter implements BitmapFilter {
    // Text blur cache
    private static LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
            10);

    // Default amount of glow that is initially added
    public static float DEFAULT_STRENGTH = 3.5f;

    // Are we using the cache?
    private static boolean sUseCache;

    // Snapshot of the text view
    private Bitmap mBitmap;

    // Text color
    private int mColor;

    // Radius
    private int mRadius;

    // Size of the text
    private float mSize;

    // Strength
    private float mStrength;

    // Text
    private String mText;

    // Text type face
    private Typeface mTypeface;

    /**
     * Constructor.
     * 
     * @param text - {@link TextView}
     */
    public TextGlowFilter(TextView text) {
        // The glow color defaults to the view's current text color. The delegated constructor also
        // takes the view snapshot.
        this(text, text.getTextColor());
    }

    /**
     * Constructor.
     * 
     * @param text - {@link TextView}
     * @param color - The color of the glow
     */
    public TextGlowFilter(TextView text, int color) {
        // The HIGH quality ordinal is passed as the third argument. The next constructor forwards
        // it as the glow strength, not as the halo radius.
        this(text, color, BitmapFilter$Quality.HIGH.ordinal());

        text.buildDrawingCache();
        mBitmap = Bitmap.createBitmap(text.getDrawingCache());
    }

    /**
     * Constructor.
     * 
     * @param text - {@link TextView}
     * @param color - The color of the glow
     * @param radius - Passed on as the last argument of the text constructor
     */
    public TextGlowFilter(TextView text, int color, int radius) {
        // The radius argument ends up as the strength. The halo radius is always the HIGH quality
        // ordinal, as in the five-argument String constructor.
        this(text.getText().toString(), text.getTextSize(), text.getTypeface(),
                color, radius);

        text.buildDrawingCache();
        mBitmap = Bitmap.createBitmap(text.getDrawingCache());
    }

    /**
     * Constructor.
     * 
     * @param text - The text that will be glowed
     * @param size - Text size
     * @param typeface - Text typeface
     * @param color - The color of the glow
     */
    public TextGlowFilter(String text, float size, Typeface typeface, int color) {
        // Radius and strength both end up as the HIGH quality ordinal. No snapshot is taken, so
        // apply() with no argument returns null for this filter.
        this(text, size, typeface, color, BitmapFilter$Quality.HIGH.ordinal());
    }

    /**
     * Constructor. The halo size is {@link BitmapFilter$Quality#HIGH}.
     * 
     * @param text - The text to glow
     * @param size - Text size
     * @param typeface - Text typeface
     * @param color - The color of the glow
     * @param radius - Used as the strength of the glow
     */
    public TextGlowFilter(String text, float size, Typeface typeface,
            int color, int radius) {
        // The arguments shift here: the given radius becomes the strength, and the halo radius is
        // fixed to the HIGH quality ordinal.
        this(text, size, typeface, color, BitmapFilter$Quality.HIGH.ordinal(),
                radius);
    }

    /**
     * Constructor.
     * 
     * @param text - The text to glow
     * @param size - Text size
     * @param typeface - Text typeface
     * @param color - The color of the glow
     * @param radius - The size of the glow halo
     * @param strength - Multiplies the glow. Try setting to 1.01f.
     */
    public TextGlowFilter(String text, float size, Typeface typeface,
            int color, int radius, float strength) {
        // No bitmap is captured here, so mBitmap stays null unless a TextView constructor sets it
        // afterwards.
        mColor = color;
        mRadius = radius;
        mSize = size;
        mStrength = strength;
        mText = text;
        mTypeface = typeface;
    }

    /**
     * Get the radius.
     * 
     * @return the radius
     */
    public int radius() {
        return mRadius;
    }

    /**
     * Set the color of the glow.
     * 
     * @param the color
     * @return This instance to chain additional operations
     */
    public TextGlowFilter color(int color) {
        mColor = color;
        return this;
    }

    /**
     * Set the radius of the glow.
     * 
     * @param radius - A radius value greater than 0.
     * @return This instance to chain additional operations
     */
    public TextGlowFilter radius(int radius) {
        // The value is not checked here; apply returns null for a radius of 0 or less.
        mRadius = radius;
        return this;
    }

    /**
     * Set the strength of the glow
     * 
     * @param strength
     * @return This instance to chain additional operations
     */
    public TextGlowFilter strength(float strength) {
        mStrength = strength;
        return this;
    }

    /**
     * Clear the cache and free up drawing resources.
     */
    public void destroy() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        // The cache is static, so this clears cached glows for every instance, not just this one.
        sCache.evictAll();
    }

    /**
     * Apply the filter using the underlying filter properties.
     * 
     * @return The filtered image as a {@link Bitmap}.
     */
    public Bitmap apply() {
        // This returns null when the filter was built from a String, because no snapshot exists
        // then.
        return apply(mBitmap);
    }

    /**
     * Apply the filter using the underlying filter properties.
     * 
     * @param bitmap - The image that will be filtered and modified
     * @return The filtered image as a {@link Bitmap}.
     */
    @Override
    public Bitmap apply(Bitmap bitmap) {
        return apply(bitmap, mText, mSize, mTypeface, mColor, mRadius, mStrength);
    }

    /**
     * Apply the filter using the underlying filter properties.
     * 
     * @param text - {@link TextView}
     * @return The glowed image as a {@link Bitmap}.
     */
    public static Bitmap apply(TextView text) {
        return apply(text, text.getTextColor());
    }

    /**
     * Apply the filter using the underlying filter properties.
     * 
     * @param text - {@link TextView}
     * @param color - The color of the glow
     * @return The glowed image as a {@link Bitmap}.
     */
    public static Bitmap apply(TextView text, int color) {
        return apply(text, color, BitmapFilter$Quality.HIGH.ordinal());
    }

    /**
     * Apply the filter using the underlying filter properties. The halo size
     * is {@link BitmapFilter$Quality#HIGH}.
     * 
     * @param text - {@link TextView}
     * @param color - The color of the glow
     * @param radius - Not used
     * @return The glowed image as a {@link Bitmap}.
     */
    public static Bitmap apply(TextView text, int color, int radius) {
        // The radius argument is ignored. The HIGH quality ordinal is used as the radius, with
        // DEFAULT_STRENGTH as the strength.
        return apply(text, color, BitmapFilter$Quality.HIGH.ordinal(),
                TextGlowFilter.DEFAULT_STRENGTH);
    }

    /**
     * Apply the filter using the underlying filter properties.
     * 
     * @param text - {@link TextView}
     * @param color - The color of the glow
     * @param radius - The size of the glow halo
     * @param strength - Multiplies the glow
     * @return The glowed image as a {@link Bitmap}.
     */
    public static Bitmap apply(TextView text, int color, int radius,
            float strength) {
        // Create a back buffer of the text
        text.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(text.getDrawingCache());

        // Apply the glow effect
        Bitmap filtered = apply(bitmap, text.getText().toString(),
                text.getTextSize(), text.getTypeface(), color, radius, strength);

        // The core apply reads only the width and height of this snapshot and draws into its own
        // buffer, so the snapshot can be released here.
        bitmap.recycle();

        return filtered;
    }

    /**
     * Apply the filter using the underlying filter properties.
     * 
     * @param bitmap - The image that will be filtered and modified
     * @param text - The text that will be glowed
     * @param size - Text size
     * @param typeface - Text typeface
     * @param color - The color of the glow
     */
    public static Bitmap apply(Bitmap bitmap, String text, float size,
            Typeface typeface, int color) {
        return apply(bitmap, text, size, typeface, color,
                BitmapFilter$Quality.HIGH.ordinal());
    }

    /**
     * Apply the filter using the underlying filter properties.
     * 
     * @param text - The text to glow
     * @param size - Text size
     * @param typeface - Text typeface
     * @param color - The color of the glow
     * @param radius - The size of the glow halo
     */
    public static Bitmap apply(Bitmap bitmap, String text, float size,
            Typeface typeface, int color, int radius) {
        return apply(bitmap, text, size, typeface, color, radius,
                TextGlowFilter.DEFAULT_STRENGTH);
    }

    /**
     * Apply the filter using the underlying filter properties.
     * 
     * @param text - The text to glow
     * @param size - Text size
     * @param typeface - Text typeface
     * @param color - The color of the glow
     * @param radius - The size of the glow halo
     * @param strength - Multiplies the glow. Try setting to 1.01f.
     */
    public static Bitmap apply(Bitmap bitmap, String text, float size,
            Typeface typeface, int color, int radius, float strength) {
        // A new box blur is built on every call, using the halo radius.
        return apply(bitmap, text, size, typeface, color, radius, strength,
                new BoxBlurFilter(radius));
    }

    /**
     * Apply a glow to a piece of text. This can be customized by building the
     * blur shader.
     * 
     * @param bitmap - The image that will be filtered and modified
     * @param text - The text to glow
     * @param size - Text size
     * @param typeface - Text typeface
     * @param color - The color of the glow
     * @param radius - The size of the glow halo
     * @param strength - Multiplies the glow. Try setting to 1.01f.
     * @param shader - The blur shader that will be applied.
     * 
     * @return The glowed image, or null if the input is not usable
     */
    public static Bitmap apply(Bitmap bitmap, String text, float size,
            Typeface typeface, int color, int radius, float strength,
            BitmapFilter shader) {
        // Unusable input gets null before the cache is touched. text must not be null, and a
        // negative size is not rejected.
        if (bitmap == null || text.length() == 0 || size == 0
                || typeface == null || radius <= 0) {
            return null;
        }

        // The cache is keyed by the text, size, typeface, color, radius, strength and bitmap size.
        String key = text + '|' + size + '|' + typeface.hashCode() + '|' + color + '|'
                + radius + '|' + strength + '|' + bitmap.getWidth() + 'x' + bitmap.getHeight();
        Bitmap filtered = sCache.get(key);

        // The cached bitmap itself is returned, so every caller that hits the same text shares it.
        if (sUseCache && filtered != null) {
            return filtered;
        }

        // Create a back buffer of the text
        Bitmap textBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Only the input bitmap's width and height are used; its pixels are never drawn. Text
        // wider than the buffer is clipped.
        Canvas canvas = new Canvas(textBitmap);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTypeface(typeface);

        // Putting the baseline at -top places the tallest glyph at y 0. For example, a top of -30
        // draws the baseline at 30.
        canvas.drawText(text, 0,
                -paint.getFontMetrics().top, paint);

        // Apply the blur shader to the text
        filtered = shader.apply(textBitmap);
        // The shader must return a separate bitmap, because the source is recycled right after
        // this.
        textBitmap.recycle();

        // Draw a final pass of the blurred effect over the blur
        if (strength > 0) {
            // Drawing onto filtered requires the shader to have returned a mutable bitmap.
            canvas = new Canvas(filtered);
            paint = new Paint();
            // SRC_IN keeps each blurred pixel's alpha and replaces its color with the glow color.
            paint.setColorFilter(new PorterDuffColorFilter(color,
                    PorterDuff.Mode.SRC_IN));

            // This adds (int)strength - 1 full-opacity passes of the glow onto itself. For
            // example, a strength of 3.5 gives two passes.
            for (int i = 1; i < (int) strength; ++i) {
                canvas.drawBitmap(filtered, 0, 0, paint);
            }

            // The fractional part sets the last pass's alpha, so 3.5 gives 0.5 * 255 = 127. A
            // whole strength gives 0. A strength below 1 gives NaN from % 0, which casts to 0, so
            // no partial layer is drawn in either case.
            paint.setAlpha((int) ((strength % (int) strength) * 0xFF));
            canvas.drawBitmap(filtered, 0, 0, paint);
        }

        // The bitmap is stored only when caching is on, and the cached entry is the same object
        // that is returned.
        if (sUseCache) {
            sCache.put(key, filtered);
        }

        return filtered;
    }

    /**
     * Use the cache. If the cache is futher turned off, the cache will be
     * cleared.
     * 
     * @param use - Whether or not to use the cache to store blurred text
     */
    public static void useCache(boolean use) {
        // This flag is static and applies to every filter. Turning it off also empties the shared
        // cache.
        sUseCache = use;

        if (!use) {
            sCache.evictAll();
        }
    }
}
