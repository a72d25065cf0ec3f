/*
 * Supplies a card drawable in one of two ways: from a URL through ImageLoaderSingleton, or from a
 * drawable resource through Picasso. The object acts as its own Picasso target and transformation.
 * load stores the application context and the listener, then takes the URL path when a URL is
 * present and the resource path otherwise. Once setTargetSize has set two non-zero sizes,
 * transform crops or fits each bitmap to that size. Each loaded bitmap reaches the listener as a
 * BitmapDrawable.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.draratro.sel.espresso.util.StringUtils;
import com.velnenor.cardview.DrawableSource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.ImageLoaderSingleton;

public class PicassoDrawableSource implements DrawableSource, Target, Transformation {

    public static final String TAG = "f";

    public final String url;
    public final int resId;
    /**
     * Passed to ImageLoaderSingleton unchanged.
     */
    public final int cacheMode;
    /**
     * A zero in either dimension turns resizing off: loads skip the transformation and transform
     * returns the source as is.
     */
    public int targetWidth = 0;
    public int targetHeight = 0;
    public Context context;
    public OnDrawableListener listener;
    /**
     * Stops loadFromPicasso from starting twice; loadFromCache and release clear it.
     */
    public boolean loading = false;

    public PicassoDrawableSource(Context context, String url, int resId, int cacheMode) {
        this.context = context;
        this.url = url;
        this.resId = resId;
        this.cacheMode = cacheMode;
    }

    public String getSource() {
        // Returns the URL when it is non-empty, otherwise the resource id as decimal text, so
        // resId 123 gives "123".
        return !TextUtils.isEmpty(url) ? url : "" + resId;
    }

    public final void loadFromPicasso() {

        // Start the resource load only once
        if (loading) {
            return;
        }
        loading = true;

        // With no target size the transformation is left off, so the bitmap keeps its decoded
        // size. RGB_565 uses 2 bytes per pixel and has no alpha channel.
        if (targetWidth == 0 || targetHeight == 0)
            Picasso.get().load(resId).config(Bitmap.Config.RGB_565).into(this);
        else Picasso.get().load(resId).config(Bitmap.Config.RGB_565).transform(this).into(this);
    }

    public final void loadFromCache() {
        loading = false;
        // Clearing loading first lets onBitmapFailed start the resource load if this target is
        // later reported as failed. The final flag is true only when both target dimensions are
        // set.
        if (targetWidth == 0 || targetHeight == 0)
            ImageLoaderSingleton.getInstance(context).loadImage(url, this, cacheMode, false);
        else
            ImageLoaderSingleton.getInstance(context).loadImage(url, this, cacheMode, true);
    }

    /**
     * Cuts the largest centred region with the target's aspect ratio out of the source, keeping
     * the source's resolution. A missing config falls back to RGB_565, and an empty source is
     * returned unchanged.
     */
    public final Bitmap cropToFill(Bitmap source, int width, int height) {

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        Bitmap.Config config = source.getConfig();
        if (config == null) {
            config = Bitmap.Config.RGB_565;
        }

        if (sourceWidth == 0 || sourceHeight == 0)
            return source;

        float newWidth, newHeight;
        // For example, a 400x400 source with a 100x200 target takes the else branch: newHeight 400
        // and newWidth 400*100/200 = 200, in int arithmetic so any fraction is truncated. That
        // gives newX = -100 and a 200x400 result holding the middle column.
        if ((float) width / sourceWidth > (float) height / sourceHeight) {
            newWidth = sourceWidth;
            newHeight = sourceWidth * height / width;
        } else {
            newHeight = sourceHeight;
            newWidth = sourceHeight * width / height;
        }

        float newX = (newWidth - sourceWidth) / 2;
        float newY = (newHeight - sourceHeight) / 2;

        final RectF targetRect = new RectF(newX, newY, sourceWidth + newX, sourceHeight + newY);

        Bitmap cropped = Bitmap.createBitmap((int) newWidth, (int) newHeight, config);
        Canvas can = new Canvas(cropped);
        can.drawBitmap(source, null, targetRect, null);
        return cropped;
    }

    /**
     * Scales the source to fit inside exactly width x height and centres it. The two bars it does
     * not cover are never drawn on.
     */
    public final Bitmap fitInside(Bitmap source, int width, int height) {

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        Bitmap.Config config = source.getConfig();
        if (config == null) {
            config = Bitmap.Config.RGB_565;
        }

        if (sourceWidth == 0 || sourceHeight == 0)
            return source;

        float newWidth, newHeight;
        float newX, newY;
        Bitmap.Config scaledConfig;
        // For example, a 200x400 source with a 300x300 target takes this branch: newHeight 300,
        // newWidth 200*300/400 = 150, newX 75, so the image spans x 75 to 225.
        if ((float) width / sourceWidth > (float) height / sourceHeight) {

            newHeight = height;
            newWidth = sourceWidth * newHeight / sourceHeight;
            newX = (width - newWidth) / 2;
            newY = 0;
            scaledConfig = config;

        } else {

            newWidth = width;
            newHeight = sourceHeight * newWidth / sourceWidth;
            newX = 0;
            newY = (height - newHeight) / 2;
            scaledConfig = config;

        }

        final RectF targetRect = new RectF(newX, newY, newWidth + newX, newHeight + newY);

        Bitmap scaled = Bitmap.createBitmap(width, height, scaledConfig);
        Canvas can = new Canvas(scaled);
        can.drawBitmap(source, null, targetRect, null);
        return scaled;
    }

    /**
     * Returns this for chaining. The load paths read the size when they start, so set it before
     * calling load.
     */
    public PicassoDrawableSource setTargetSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
        return this;
    }

    /* Target & Transformation Functions */

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // With no listener the bitmap is dropped. The drawable is built with the stored context's
        // resources.
        if (bitmap != null && listener != null) {
            listener.onDrawableLoaded(new BitmapDrawable(context.getResources(), bitmap), null, false);
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // Goes further only while loading is false, for example after loadFromCache. Once a
        // resource load has started, the guard makes this return at once.
        this.loadFromPicasso();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    @Override
    public String key() {
        // Picasso tells cached transformed results apart by this key, so it carries the target
        // size; 200x100 gives "square(200x100)".
        return "square(" + targetWidth + "x" + targetHeight + ")";
    }

    @Override
    public Bitmap transform(Bitmap source) {

        int width = source.getWidth();
        int height = source.getHeight();

        if (width == 0 || height == 0
                || targetWidth == 0 || targetHeight == 0)
            return source;

        final float width_factor = (float) targetWidth / width;
        final float height_factor = (float) targetHeight / height;

        // A taller target relative to the source, where the height factor is at least the width
        // factor, is cropped to fill; otherwise the source is fitted inside with bars.
        Bitmap result = height_factor >= width_factor
                ? cropToFill(source, targetWidth, targetHeight)
                : fitInside(source, targetWidth, targetHeight);

        // Picasso's Transformation contract requires recycling the source whenever a different
        // bitmap is returned.
        if (result != source) {
            // Same bitmap is returned if source width is 0.
            // We check this so that we don't accidentally recycle the source.
            source.recycle();
        }

        return result;

    }

    /* DrawableSource Overrides */

    @Override
    public boolean load(Context context, OnDrawableListener listener) {

        // Keeps only the application context, so an Activity passed in is not held until the
        // callback.
        this.context = context.getApplicationContext();
        this.listener = listener;

        if (!StringUtils.isEmpty(url)) {
            loadFromCache();
        } else {
            loadFromPicasso();
        }
        // The result always comes through the listener, never through this return value.
        return false;
    }

    @Override
    public void release() {
        // Cancels only Picasso requests aimed at this target. Resetting loading lets a later load
        // start again.
        if (context != null) {
            Picasso.get().cancelRequest(this);
        }
        loading = false;
    }
}
