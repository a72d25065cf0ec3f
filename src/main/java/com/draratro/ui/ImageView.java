/*
 * An Android ImageView subclass that builds effect bitmaps from the bitmap it shows: a nine-patch
 * shadow behind it, a mirrored reflection below it that fades out, and a box blur computed off the
 * UI thread. The mFx bit flags choose which passes run. Setters called before the view has a size
 * store their request in mLayoutRequest instead, and onLayout turns those requests into mFx flags
 * and runs fx(). fx() chains the passes from the original bitmap (shadow, then reflection, then
 * blur), keeps every bitmap it derives and recycles them before rebuilding. The original is held
 * weakly and is read back from a BitmapDrawable when the reference is empty.
 */
package com.draratro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.draratro.fx.BitmapFilter;
import com.draratro.fx.BoxBlurFilter;

import java.lang.ref.WeakReference;

/**
 * Customized ImageView having extended capability to apply special effects
 * (Reflection, Blur, Shadow, etc) on the image view
 */
public class ImageView extends android.widget.ImageView {
    /**
     * A Paint with default settings, used only to fill the gap band between the image and its
     * reflection in reflect().
     */
    private static final Paint NULL_PAINT = new Paint();

    private static final String TAG = ImageView.class.getSimpleName();

    /**
     * Turns on and builds the drawing cache of the given view, then shows that cache bitmap in a
     * new instance. The new view has no effect flags set, so its fx() run adds nothing.
     */
    public static ImageView fromView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        ImageView imageView = new ImageView(view.getContext());
        imageView.setImageBitmap(view.getDrawingCache());
        return imageView;
    }

    /**
     * Passed to the BoxBlurFilter that fx() builds, as both the horizontal and the vertical
     * amount.
     */
    private int mBlurAmount = 0;

    private Bitmap mBlurBitmap = null;

    private OnBlurListener mBlurListener = null;

    private int mColorTint = 0;

    private CustomScaleType mCustomScaleType = CustomScaleType.NONE;

    /**
     * Bit set of FX_* values that fx() applies, so effects combine; for example, shadow plus
     * reflection is 4 | 2 = 6.
     */
    private int mFx = 0;

    private static final int FX_BLUR = 1;

    private static final int FX_REFLECT = 2;

    private static final int FX_SHADOW = 4;

    /**
     * Bit set of LAYOUT_REQUEST_* values recorded while the view has no size; onLayout moves them
     * into mFx and then clears them.
     */
    private int mLayoutRequest = 0;

    private static final int LAYOUT_REQUEST_BLUR = 1;

    private static final int LAYOUT_REQUEST_REFLECT = 2;

    private static final int LAYOUT_REQUEST_SHADOW = 4;

    private int mMaxWidth;

    /**
     * Weak, so the view does not keep the bitmap alive by itself; original() refills it from the
     * current drawable.
     */
    private WeakReference<Bitmap> mOriginal = new WeakReference<Bitmap>(null);

    /**
     * Alpha in the range 0..255 at which the reflection starts its fade; the default 221 is about
     * 0.87 through getReflectionAlpha().
     */
    private int mReflectionAlpha = 221;

    private Bitmap mReflectionBitmap = null;

    private boolean mReflectionEnabled = false;

    private int mReflectionGap = 0;

    private float mReflectionRatio = 0.5f;

    /**
     * -1 when the image came from a bitmap rather than a resource.
     */
    private int mResourceId = -1;

    private NinePatchDrawable mShadow = null;

    private float mShadowAlpha = 1f;

    private Bitmap mShadowBitmap = null;

    /**
     * Margin in pixels added on both the left and the right of the shadow bitmap, so its width
     * grows by twice this value.
     */
    private int mShadowBlurX = 0;

    private int mShadowBlurY = 0;

    private int mShadowResId = -1;

    public ImageView(Context context) {
        super(context);
        init(null);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public int getColorTint() {
        return mColorTint;
    }

    /**
     * The color is stored for getColorTint() and also applied through the base class color filter.
     */
    public void setColorTint(int color) {
        mColorTint = color;
        super.setColorFilter(color);
    }

    public CustomScaleType getCustomScaleType() {
        return mCustomScaleType;
    }

    /**
     * Only CENTER_TOP changes the base scale type. It sets MATRIX so that the matrix
     * configureBounds() sets in setFrame is what gets drawn.
     */
    public void setCustomScaleType(CustomScaleType customScaleType) {
        if (mCustomScaleType != customScaleType) {
            mCustomScaleType = customScaleType;

            switch (mCustomScaleType) {
                case CENTER_TOP:
                    setScaleType(android.widget.ImageView.ScaleType.MATRIX);
                    break;

                case NONE:
                default:
                    break;
            }
        }
    }

    public OnBlurListener getOnBlurListener() {
        return mBlurListener;
    }

    public void setOnBlurListener(OnBlurListener blurListener) {
        mBlurListener = blurListener;
    }

    public void reflect() {
    }

    public float getReflectionAlpha() {
        return mReflectionAlpha / (float)0xFF;
    }

    public void setReflectionAlpha(float alpha) {
        // The result is truncated to an int, so 0.5 becomes 127. Values outside 0..1 are not
        // clamped.
        mReflectionAlpha = (int)(alpha * 0xFF);
    }

    public boolean isReflectionEnabled() {
        return mReflectionEnabled;
    }

    /**
     * Turning the reflection off clears both the active flag and the queued request. Turning it on
     * runs fx() now if the view has a size, or waits for the next layout.
     */
    public void setReflectionEnabled(boolean b) {
        if (mReflectionEnabled != b) {
            mReflectionEnabled = b;
            if (!b) {
                mFx = mFx & ~FX_REFLECT;
                mLayoutRequest = mLayoutRequest & ~LAYOUT_REQUEST_REFLECT;
            }

            int width = getWidth();
            int height = getHeight();

            if ((width > 0) && (height > 0)) {
                if (b) {
                    mFx = mFx | FX_REFLECT;
                }
                fx();
            } else if (b) {
                mLayoutRequest = mLayoutRequest | LAYOUT_REQUEST_REFLECT;
            }
        }
    }

    public int getReflectionGap() {
        return mReflectionGap;
    }

    /**
     * This setter, like the ratio, blur and shadow alpha setters below, only stores the value. The
     * value takes effect at the next fx() run, which the setter does not start.
     */
    public void setReflectionGap(int gap) {
        if (mReflectionGap != gap) {
            mReflectionGap = gap;
        }
    }

    public float getReflectionRatio() {
        return mReflectionRatio;
    }

    public void setReflectionRatio(float ratio) {
        if (mReflectionRatio != ratio) {
            mReflectionRatio = ratio;
        }
    }

    public float getScale() {
        return ViewHelper.getScaleX(this);
    }

    /**
     * Scales both axes through ViewHelper; getScale() reads back only the X scale.
     */
    public void setScale(float scale) {
        ViewHelper.setScaleX(this, scale);
        ViewHelper.setScaleY(this, scale);
    }

    public int getShadowBlurX() {
        return mShadowBlurX;
    }

    public void setShadowBlurX(int blurX) {
        if (mShadowBlurX != blurX) {
            mShadowBlurX = blurX;
        }
    }

    public int getShadowBlurY() {
        return mShadowBlurY;
    }

    public void setShadowBlurY(int blurY) {
        if (mShadowBlurY != blurY) {
            mShadowBlurY = blurY;
        }
    }

    public float getShadowAlpha() {
        return mShadowAlpha;
    }

    public void setShadowAlpha(float shadowAlpha) {
        if (mShadowAlpha != shadowAlpha) {
            mShadowAlpha = shadowAlpha;
        }
    }

    /**
     * -1 means no shadow resource and removes the shadow. Otherwise the pass runs at once when the
     * view is laid out, or is queued for the next layout.
     */
    public void setShadowResource(int resId) {
        // The size is read first; a zero width or height means the view is not laid out yet, so
        // the shadow pass is queued instead.
        int width = getWidth();
        int height = getHeight();

        if (mShadowResId != resId) {
            mShadowResId = resId;
            // Clears the cached nine-patch so that shadow() loads the new resource.
            mShadow = null;
            if (resId == -1) {
                mFx = mFx & ~FX_SHADOW;
                mLayoutRequest = mLayoutRequest & ~LAYOUT_REQUEST_SHADOW;
                // Removing the shadow from a view that is laid out reruns fx(), which drops the
                // old shadow bitmap.
                if ((width > 0) && (height > 0)) {
                    fx();
                }
            } else if ((width > 0) && (height > 0)) {
                mFx = mFx | FX_SHADOW;
                fx();
            } else {
                mLayoutRequest = mLayoutRequest | LAYOUT_REQUEST_SHADOW;
            }
        }

        mShadowResId = resId;
    }

    @Override
    @SuppressLint("Override")
    public int getMaxWidth() {
        // Returns the value stored by setMaxWidth; it is 0 until that setter is called.
        return mMaxWidth;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        super.setMaxWidth(maxWidth);
    }

    /**
     * Recycles the derived bitmaps and forgets the original. The original bitmap itself is not
     * recycled here.
     */
    public void destroy() {
        destroyFx();
        destroyOriginal();
    }

    /**
     * Recycles every effect bitmap this view owns. fx() shows the original first before it calls
     * this method.
     */
    public void destroyFx() {
        if (mBlurBitmap != null) {
            mBlurBitmap.recycle();
            mBlurBitmap = null;
        }

        if (mShadowBitmap != null) {
            mShadowBitmap.recycle();
            mShadowBitmap = null;
        }

        if (mReflectionBitmap != null) {
            mReflectionBitmap.recycle();
            mReflectionBitmap = null;
        }
    }

    /**
     * After this call, original() may pick the bitmap up again from the drawable that is still
     * shown.
     */
    protected void destroyOriginal() {
        mOriginal.clear();
        mOriginal = new WeakReference<Bitmap>(null);
        mResourceId = -1;
    }

    /**
     * Does nothing when no bitmap original can be found, for example when the drawable is not a
     * BitmapDrawable. Example: with a 100x80 image, shadow blur 10 on both axes and ratio 0.5, the
     * shadow pass gives 120x100, and the reflection pass gives 120 by 45+90+gap.
     */
    protected void fx() {
        Bitmap original = original();
        if (original != null) {
            Bitmap src = original;

            // All effect bitmaps are derived from the original, so earlier results are recycled
            // before new ones are built. The original is shown first so no recycled bitmap stays
            // on screen.
            if ((mBlurBitmap != null) || (mShadowBitmap != null) || (mReflectionBitmap != null)) {
                super.setImageBitmap(original);
            }
            destroyFx();

            if ((mFx & FX_SHADOW) == FX_SHADOW) {
                Bitmap s = newShadow();
                src = s;

                mShadowBitmap = s;
                super.setImageBitmap(s);
            }

            if ((mFx & FX_REFLECT) == FX_REFLECT) {
                // The shadow Y margin is passed as blurY, so the bottom shadow margin is cut from
                // the mirrored rows and the gap band covers it.
                Bitmap r = reflect(src, mReflectionAlpha, mReflectionGap, mReflectionRatio,
                        0, getShadowBlurY());

                mReflectionBitmap = r;
                super.setImageBitmap(r);

                // The intermediate shadow bitmap is no longer needed
                if (src != original) {
                    src.recycle();
                }

                src = r;
            }

            if ((mFx & FX_BLUR) == FX_BLUR) {
                // A new filter is built on each run. The blurred result reaches the view later
                // through setBlurBitmap on the UI thread.
                new BlurTask(this, new BoxBlurFilter(mBlurAmount, mBlurAmount, 5)).execute(src);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Records the new bitmap as the source for all effects before fx() runs on it.
        mOriginal.clear();
        mOriginal = new WeakReference<Bitmap>(bm);
        mResourceId = -1;

        super.setImageBitmap(bm);

        fx();

        // Builds exact measure specs from the current size by OR-ing the mode with the pixel size,
        // then lays out at the same bounds so the new content is placed at once. requestLayout()
        // still asks the parent for a full pass.
        measure(MeasureSpec.EXACTLY | getWidth(), MeasureSpec.EXACTLY | getHeight());
        layout(getLeft(), getTop(), getRight(), getBottom());
        invalidate();
        requestLayout();
    }

    @Override
    public void setImageResource(int resId) {
        // Empties the original so that fx(), through original(), reads the bitmap from the new
        // resource drawable.
        mOriginal.clear();
        mOriginal = new WeakReference<Bitmap>(null);

        super.setImageResource(resId);
        mResourceId = resId;

        fx();
    }

    public int getBlurAmount() {
        return mBlurAmount;
    }

    /**
     * Returns the source bitmap rather than the effect result shown on screen. It is null when the
     * drawable is not backed by a bitmap.
     */
    public Bitmap getImageBitmap() {
        return original();
    }

    public int getImageResource() {
        return mResourceId;
    }

    /**
     * Calling again with the same amount does nothing, even if the blur has not run yet.
     */
    public void blur(int blurAmount) {
        if (mBlurAmount != blurAmount) {
            mBlurAmount = blurAmount;

            int width = getWidth();
            int height = getHeight();

            if ((width > 0) && (height > 0)) {
                mFx = mFx | FX_BLUR;
                fx();
            } else {
                mLayoutRequest = mLayoutRequest | LAYOUT_REQUEST_BLUR;
            }
        }
    }

    /**
     * Depends on the custom scaled type to configure the image view bounds
     */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // The base frame is set first so that getWidth() and getHeight() already hold the new size
        // when configureBounds() reads them.
        boolean changed = super.setFrame(left, top, right, bottom);

        if (mCustomScaleType != CustomScaleType.NONE) {
            configureBounds();
        }

        return changed;
    }

    /**
     * An intrinsic size below 0 means the drawable has none, and that side counts as fitting.
     * Example: 200 px of content width and a 400 px drawable give a scale of 0.5 on both axes.
     * setScale replaces whatever the copied matrix held, so no translation remains and the image
     * sits at the top left.
     */
    private void configureBounds() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int dWidth = drawable.getIntrinsicWidth();
            int dHeight = drawable.getIntrinsicHeight();

            int vWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int vHeight = getHeight() - getPaddingTop() - getPaddingBottom();

            boolean fits = ((dWidth < 0) || (vWidth == dWidth))
                    && ((dHeight < 0) || (vHeight == dHeight));
            if (!fits) {
                Matrix matrix = new Matrix(getImageMatrix());

                float scale = (float)vWidth / dWidth;
                matrix.setScale(scale, scale);

                switch (mCustomScaleType) {
                    case CENTER_TOP:
                        setImageMatrix(matrix);
                        break;

                    case NONE:
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Example: a 100x80 source with ratio 0.5, gap 4 and both blur values 0 mirrors rows 40 to 80
     * into a 40-row strip. The result is 100x124, with the source at the top, the gap band at rows
     * 80 to 84 and the strip from row 84.
     */
    private Bitmap reflect(Bitmap original, int alpha, int gap, float ratio, int blurX, int blurY) {
        int width = original.getWidth() - blurX;
        int height = original.getHeight() - blurY;

        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        Bitmap reflection = Bitmap.createBitmap(original, 0, (int)(height - (height * ratio)),
                width, (int)(height * ratio), matrix, false);

        Bitmap result = Bitmap.createBitmap(width, (int)(height * ratio) + height + gap,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, 0, 0, null);
        canvas.drawRect(0, height, width, height + gap, NULL_PAINT);
        canvas.drawBitmap(reflection, 0, height + gap, null);

        Paint paint = new Paint();
        // The gradient runs from the alpha given in the top byte to fully transparent. DST_IN
        // keeps the pixels already drawn, scaled by the gradient's alpha, so the reflection fades
        // to nothing at the bottom. Shifting alpha 221 left by 24 gives a negative int, which is
        // still the intended ARGB color.
        paint.setShader(new LinearGradient(0, original.getHeight(), 0, result.getHeight(),
                alpha << 24 | 0xFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, result.getHeight(), paint);

        // The flipped strip is only a temporary bitmap; its pixels already live in result.
        reflection.recycle();

        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The base layout runs first so that the view has its size before any queued effect is
        // built.
        super.onLayout(changed, left, top, right, bottom);

        boolean pending = false;

        if ((mLayoutRequest & LAYOUT_REQUEST_SHADOW) == LAYOUT_REQUEST_SHADOW) {
            mFx = mFx | FX_SHADOW;
            pending = true;
        }

        if ((mLayoutRequest & LAYOUT_REQUEST_REFLECT) == LAYOUT_REQUEST_REFLECT) {
            mFx = mFx | FX_REFLECT;
            pending = true;
        }

        if ((mLayoutRequest & LAYOUT_REQUEST_BLUR) == LAYOUT_REQUEST_BLUR) {
            mFx = mFx | FX_BLUR;
            pending = true;
        }

        // The requests are cleared before fx() runs, and fx() runs only once however many requests
        // were pending.
        mLayoutRequest &= ~LAYOUT_REQUEST_BLUR;
        mLayoutRequest &= ~LAYOUT_REQUEST_REFLECT;
        mLayoutRequest &= ~LAYOUT_REQUEST_SHADOW;

        if (pending) {
            fx();
        }
    }

    /**
     * Package-private so that BlurTask can compare its input against the view's current original.
     */
    final Bitmap original() {
        if ((mOriginal.get() == null) && (getDrawable() != null)) {
            try {
                mOriginal.clear();
                // Only a BitmapDrawable has a bitmap to read; other drawables throw the cast
                // exception that is caught below, and the result stays null.
                mOriginal = new WeakReference<Bitmap>(((BitmapDrawable)getDrawable()).getBitmap());
            } catch (ClassCastException ex) {
                // The drawable is not backed by a bitmap
            }
        }

        return mOriginal.get();
    }

    /**
     * The nine-patch is loaded as the background of a throwaway view and cached until
     * setShadowResource changes the resource.
     */
    private NinePatchDrawable shadow() {
        if ((mShadow == null) && (mShadowResId != -1)) {
            ImageView shadow = new ImageView(getContext());
            shadow.setBackgroundResource(mShadowResId);
            mShadow = (NinePatchDrawable)shadow.getBackground();
        }

        return mShadow;
    }

    /**
     * The nine-patch is stretched over a canvas larger than the original by twice the blur on each
     * axis, and the original is drawn inset by the blur values, so the shadow shows only in the
     * margin. Example: 100x80 with blur 10 and 6 gives a 120x92 canvas with the image at (10, 6).
     * Returns null when there is no shadow resource or no original.
     */
    private Bitmap newShadow() {
        Bitmap result = null;

        NinePatchDrawable shadow = shadow();
        Bitmap original = original();
        if ((shadow != null) && (original != null)) {
            // Converts the 0..1 shadow alpha to 0..255, so 0.5 becomes 127.
            shadow.setAlpha((int)(mShadowAlpha * 0xFF));

            result = Bitmap.createBitmap(original.getWidth() + (mShadowBlurX * 2),
                    original.getHeight() + (mShadowBlurY * 2), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);

            shadow.setBounds(0, 0, original.getWidth() + (mShadowBlurX * 2),
                    original.getHeight() + (mShadowBlurY * 2));

            shadow.draw(canvas);

            canvas.drawBitmap(original, mShadowBlurX, mShadowBlurY, null);
        }

        return result;
    }

    /**
     * Called from BlurTask on the UI thread. It replaces and recycles the previous blur result,
     * shows the new one, and only then notifies the listener.
     */
    final void setBlurBitmap(Bitmap bm) {
        if (mBlurBitmap != null) {
            mBlurBitmap.recycle();
            mBlurBitmap = null;
        }

        mBlurBitmap = bm;
        super.setImageBitmap(bm);

        if (mBlurListener != null) {
            mBlurListener.onBlur(this);
        }
    }

    /**
     * Runs from the constructors before layout, when the width is still 0. So setShadowResource
     * and setReflectionEnabled queue layout requests, and they are called after the parameters
     * they depend on. The XML default alpha of 0.5 (127) differs from the field default of 221
     * used when no attributes are given.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageView);

            setReflectionAlpha(a.getFloat(R.styleable.ImageView_reflectionAlpha, 0.5f));
            setReflectionGap(a.getInteger(R.styleable.ImageView_reflectionGap, 0));
            setReflectionRatio(a.getFloat(R.styleable.ImageView_reflectionRatio, 0.5f));
            setShadowAlpha(a.getFloat(R.styleable.ImageView_shadowAlpha, 1f));
            setShadowBlurX(a.getInteger(R.styleable.ImageView_shadowBlurX, 0));
            setShadowBlurY(a.getInteger(R.styleable.ImageView_shadowBlurY, 0));
            setShadowResource(a.getResourceId(R.styleable.ImageView_shadow, -1));
            setReflectionEnabled(a.getBoolean(R.styleable.ImageView_reflectionEnabled, false));

            a.recycle();
        }
    }

    /**
     * The worker thread for performing blurring task on {@link com.draratro.ui.ImageView}
     */
    static final class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * The filter for the blurring task
         */
        private BitmapFilter mFilter;

        /**
         * The image view for the target blurring task
         */
        private ImageView mView;

        /**
         * The input of the blurring task
         */
        private Bitmap mSource;

        /**
         * Creates the new task specified with the image view and blur filter
         *
         * @param view The target image view
         * @param filter Filter for the image view
         */
        public BlurTask(ImageView view, BitmapFilter filter) {
            // The source bitmap is not known here; doInBackground records it.
            mFilter = filter;
            mView = view;
        }

        /**
         * The input is recycled on the UI thread once the result is shown, unless it is the view's
         * original, since otherwise it is an intermediate effect bitmap.
         */
        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            Bitmap b = null;

            // The filter runs on the worker thread, and the input is kept so that onPostExecute
            // can decide whether to recycle it.
            b = mFilter.apply(params[0]);
            mSource = params[0];

            return b;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // A null result leaves the view unchanged and the listener is not called.
            if (result != null) {
                mView.setBlurBitmap(result);

                if (mSource != mView.original()) {
                    mSource.recycle();
                }
            }
        }
    }

    /**
     * Enumeration of the image view scale types.
     */
    public enum CustomScaleType {
        /**
         * No custom scaling; the regular scale type applies.
         */
        NONE,

        /**
         * Scale the image to the view width and keep it aligned to the top.
         */
        CENTER_TOP
    }

    /**
     * An interface for {@link ImageView} blurring events.
     */
    public interface OnBlurListener {
        /**
         * Called when the blurring task of the view is completed
         *
         * @param view The image view instance that is being blurred
         */
        void onBlur(ImageView view);
    }
}
