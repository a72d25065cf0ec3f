/*
 * Draws a header image that fills the view, center-cropped and shaded by a radial alpha mask. The
 * loaded bitmap becomes a BitmapShader. onDraw stretches a small mask bitmap over the view and
 * paints it through that shader, whose matrix computeScale sets. Masks are built once per MaskType
 * and shared between instances through a weakly referenced static cache. An asynchronous load
 * fades the view in, multiplying the fade by the caller's alpha.
 */
package com.velnenor.cardview;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.draratro.tvsideview.common.util.DevLog;
import com.velnenor.util.SystemUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CardHeaderView extends View implements CardView.CardChild,
        DrawableSource.OnDrawableListener {
    private static final int FADE_DURATION_MS = 50;

    /**
     * Weak, so the cache can be collected once no header view holds it in mMaskCache; the next
     * view then builds a fresh one.
     */
    private static WeakReference<MaskCache> sMaskCacheRef;

    private final MaskCache mMaskCache;
    private final Paint mPaint = new Paint();

    private final Matrix mShaderMatrix = new Matrix();

    private DrawableSource mSource;
    private boolean mAttached;
    private boolean mSynchronousLoad;

    private Bitmap mBitmap;

    private float mBitmapScaleX;
    private float mBitmapScaleY;

    private Bitmap mMask;
    private static final int MASK_SIZE = 100;

    private float mMaskScaleX;
    private float mMaskScaleY;

    private final boolean mWideMode;

    /** Object animator for fade-in. */
    private ValueAnimator mAnimator;

    /** Fade alpha value, 0 = transparent, 1 = fully opaque. */
    private float mFadeAlpha = 1;

    /** Fade alpha value controlled by the caller, 0 = transparent, 1 = fully opaque. */
    private float mViewAlpha = 1;

    /** Callback to the view root to request an invalidate */
    ViewRootInvalidator mInvalidator;

    enum MaskType {
        TOP, LEFT, RIGHT
    }

    static class MaskCache {
        private final Map<MaskType, Bitmap> mMap = new HashMap<MaskType, Bitmap>();

        Bitmap get(MaskType maskType) {
            return mMap.get(maskType);
        }

        void put(MaskType maskType, Bitmap bitmap) {
            mMap.put(maskType, bitmap);
        }
    }

    public CardHeaderView(Context context, boolean wideMode) {
        super(context);
        mWideMode = wideMode;
        mMaskCache = ensureCache();
    }

    public CardHeaderView(Context context) {
        this(context, false);
    }

    private MaskCache ensureCache() {
        MaskCache cache = getCache();
        if (cache == null) {
            cache = new MaskCache();
            putCache(cache);
        }
        return cache;
    }

    private static MaskCache getCache() {
        return sMaskCacheRef == null ? null : sMaskCacheRef.get();
    }

    private static void putCache(MaskCache cache) {
        sMaskCacheRef = new WeakReference<MaskCache>(cache);
    }

    private Bitmap getAlphaMask(Context context, MaskType maskType) {
        Bitmap result = mMaskCache.get(maskType);
        if (result == null) {
            result = createAlphaMask(context, maskType);
            mMaskCache.put(maskType, result);
        }

        return result;
    }

    /**
     * The mask is MASK_SIZE dp square, rounded to pixels: at density 2 it is (int)(100 * 2 + 0.5)
     * = 200 px. ALPHA_8 keeps only the alpha channel, which is all onDraw needs from it.
     */
    private static Bitmap createAlphaMask(Context context, MaskType maskType) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int w = (int) ((MASK_SIZE * dm.density) + 0.5f);
        final int h = (int) ((MASK_SIZE * dm.density) + 0.5f);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(createGradient(w, h, maskType));
        canvas.drawRect(0, 0, w, h, paint);

        return bitmap;
    }

    /**
     * The gradient goes from start at its center to end at the radius, and CLAMP keeps end beyond
     * it. For a 200 px TOP mask the center is (100, 50) and the radius 150. LEFT and RIGHT center
     * vertically, put the center at 3/8 or 5/8 of the width, and use a radius of 5/8 of the width.
     */
    private static Shader createGradient(int w, int h, MaskType maskType) {
        int start = 0xffffffff;
        int end = 0x20000000;
        int cx;
        int cy;
        int radius;
        switch (maskType) {
            default:
            case TOP:
                cx = w / 2;
                cy = 1 * h / 4;
                radius = 3 * h / 4;
                break;
            case LEFT:
                cx = 3 * w / 8;
                cy = h / 2;
                radius = 5 * w / 8;
                break;
            case RIGHT:
                cx = 5 * w / 8;
                cy = h / 2;
                radius = 5 * w / 8;
                break;
        }
        return new RadialGradient(cx, cy, radius, new int[]{
                start, end
        }, new float[]{
                0f, 1f
        }, Shader.TileMode.CLAMP);
    }

    /**
     * Non-bitmap drawables throw IllegalArgumentException. If the bitmap is null, the previous one
     * has still been recycled and mBitmap stays null, so onDraw draws nothing.
     */
    private void setDrawable(Drawable d) {
        if (!(d instanceof BitmapDrawable)) {
            throw new IllegalArgumentException(
                    "only BitmapDrawables can be used as headers");
        }

        BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = bitmapDrawable.getBitmap();
        if (mBitmap == null) {
            DevLog.e("CardHeaderView", "d.getBitmap() is null");
            return;
        }

        Shader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);

        // Scaling needs a real size; before the first layout, onSizeChanged does it instead.
        if (getWidth() > 0 && getHeight() > 0) {
            computeScale(getWidth(), getHeight());
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        // Drawing an ALPHA_8 bitmap with a shaded paint fills the mask's alpha with the shader's
        // colors, so the image shows only through the mask. The canvas is scaled by the mask
        // scale, which is why computeScale divides the bitmap scale by it.
        Shader shader = mPaint.getShader();
        shader.setLocalMatrix(mShaderMatrix);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(mMaskScaleX, mMaskScaleY);
        canvas.drawBitmap(mMask, 0, 0, mPaint);
        canvas.restore();
    }

    private MaskType determineMaskType() {
        if (mWideMode) {
            if (SystemUtil.canUseAndroidAPiVer(17)) {
            }
            return MaskType.LEFT;
        } else {
            return MaskType.TOP;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The mask is created on the first size change and must exist before computeScale runs,
        // because that method reads its size.
        if (mMask == null) {
            MaskType maskType = determineMaskType();
            mMask = getAlphaMask(getContext(), maskType);
        }
        if (mBitmap != null) {
            computeScale(w, h);
        }
    }

    /**
     * Center-crop against a mask-scaled canvas. Take a 400x200 view, a 200 px mask and an 800x600
     * bitmap. The mask scale is 2 by 1, the width scale 0.5 and the height scale 0.333. The bitmap
     * scale is 0.5 on both axes, giving a shader scale of 0.25 by 0.5.
     */
    private void computeScale(int w, int h) {
        DevLog.e("CardHeaderView", "computeScale " + w + "," + h);
        mMaskScaleX = 1f * w / mMask.getWidth();
        mMaskScaleY = 1f * h / mMask.getHeight();

        DevLog.e("CardHeaderView", "computeScale maskScale " + mMaskScaleX + "," + mMaskScaleY);

        final float widthScale = 1f * w / mBitmap.getWidth();
        final float heightScale = 1f * h / mBitmap.getHeight();
        mBitmapScaleX = Math.max(widthScale, heightScale);
        mBitmapScaleY = Math.max(widthScale, heightScale);

        mShaderMatrix.setScale(mBitmapScaleX / mMaskScaleX, mBitmapScaleY / mMaskScaleY);

        // The larger scale covers the view, so the other axis overflows and is centered. In the
        // example, heightOffset is 0.333 - 0.5 = -0.1667, which moves the image up 0.1667 * 600 /
        // 2 = 50 units, half of the 100 px overflow.
        if (widthScale > heightScale) {
            float heightOffset = (heightScale / mMaskScaleY) - (widthScale / mMaskScaleY);
            mShaderMatrix.postTranslate(0, heightOffset * mBitmap.getHeight() / 2);
        } else {
            float widthOffset = (widthScale / mMaskScaleX) - (heightScale / mMaskScaleX);
            mShaderMatrix.postTranslate(widthOffset * mBitmap.getWidth() / 2, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public void setFrames(Rect[] rects, Object data, int attrs) {
    }

    @Override
    public void setInvalidator(ViewRootInvalidator invalidator) {
        this.mInvalidator = invalidator;
    }

    @Override
    public void onAttached() {
        mAttached = true;
    }

    /**
     * Detaching releases the source and cancels any fade, so a reattached view needs a new source.
     */
    @Override
    public void onDetached() {
        setDrawableSource(null);
        mAttached = false;
    }

    @Override
    public boolean update(int position, boolean accurate) {
        return false;
    }

    @Override
    public boolean update(int from, int to, float pos) {
        return false;
    }

    @Override
    public boolean clipToOverlap() {
        return false;
    }

    public void setDrawableSource(DrawableSource source) {
        if (mSource != null) {
            mSource.release();
        }
        cancelAnimation();
        mSource = source;
        if (mSource != null) {
            // Set true before load, so a load that calls back synchronously inside load() sees it
            // and skips the fade; load's return value then decides later callbacks.
            mSynchronousLoad = true;
            mSynchronousLoad = source.load(getContext(), this);
        }
    }

    @Override
    public void onDrawableLoaded(Drawable d, String url, boolean synchronous) {
        setDrawable(d);
        // Only an asynchronous result that arrives while the view is attached fades in; a
        // synchronous one shows at once.
        if (!mSynchronousLoad && mAttached) {
            startAnimation(d);
        }
    }

    /**
     * Fades mFadeAlpha from 0 to 1 over 50 ms and asks the view root to redraw on each frame;
     * setInvalidator must have been called first.
     */
    private void startAnimation(Drawable d) {
        mAnimator = ValueAnimator.ofFloat(0, 1).setDuration(FADE_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFadeAlpha((Float) animation.getAnimatedValue());
                mInvalidator.invalidateViewRoot();
            }
        });
        mAnimator.start();
    }

    @Override
    public float getAlpha() {
        return mViewAlpha;
    }

    @Override
    public void setAlpha(float alpha) {
        mViewAlpha = alpha;
        updateAlpha();
    }

    final void setFadeAlpha(float alpha) {
        mFadeAlpha = alpha;
        updateAlpha();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateAlpha() {
        super.setAlpha(mViewAlpha * mFadeAlpha);
    }

    /**
     * Resetting the fade to 1 keeps a cancelled fade from leaving the view partly transparent.
     */
    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        setFadeAlpha(1f);
    }
}
