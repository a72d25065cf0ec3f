/*
 * Animates fading trails of small bitmaps, one trail for each of four primary directions plus
 * extended UP and DOWN trails. Points are painted into an offscreen bitmap that onDraw copies to
 * the screen. onSizeChanged builds the bitmap and the trails, then queues the primary animations.
 * While attached, run redraws every 33 ms. Delayed step runnables reveal trail points one index at
 * a time, and each drawn point fades on later frames. startLocus resets a primary trail, and
 * restart marks it finished and replays its steps.
 */
package com.draratro.tvsideview.functions.remote.simple;

import app.image.PicassoCacheHolder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.remote.simple.FiveWayConfig.FiveWay;

import java.util.ArrayList;
import java.util.List;

public class SimpleLocusView extends View implements Runnable {

    public static final String TAG = "SimpleLocusView";

    /**
     * 33 ms per frame, roughly 30 frames per second. Primary steps are 15 ms apart and secondary
     * steps 8 ms apart.
     */
    public static final long FRAME_DELAY_MS = 33;
    public static final int PRIMARY_STEP_DELAY_MS = 30 / 2;
    public static final int SECONDARY_STEP_DELAY_MS = 8;

    /**
     * A value of -1 means no size is known yet. onAttachedToWindow builds the bitmap only once
     * onSizeChanged has set a size.
     */
    public int mWidth = -1;
    public int mHeight = -1;
    public final Handler mHandler = new Handler();
    public final Paint mPaint = new Paint();
    public final Canvas mCanvas;
    public List<SimpleLocus> mPrimaryLocus;
    public List<SimpleLocus> mSecondaryLocus;
    public Bitmap mOffscreenBitmap;
    public boolean mRunning;

    /**
     * Each constant decodes its bitmap lazily and caches it. Enum constants are process-wide, so
     * these bitmaps are shared by every instance of this view. A null direction matches DOT in
     * fromDirection.
     */
    public enum EffectResource {
        DOT(R.drawable.dot, null),
        RIGHT(R.drawable.right, FiveWay.RIGHT),
        LEFT(R.drawable.left, FiveWay.LEFT),
        UP(R.drawable.up, FiveWay.UP),
        DOWN(R.drawable.down, FiveWay.DOWN);

        private int mResId;
        private Bitmap mBitmap;
        private FiveWay mDirection;

        private EffectResource(int resId, FiveWay direction) {
            mResId = resId;
            mDirection = direction;
        }

        public static EffectResource[] getAll() {
            return new EffectResource[]{ DOT, RIGHT, LEFT, UP, DOWN };
        };

        public static EffectResource fromDirection(FiveWay direction) {
            for (EffectResource res : EffectResource.values()) {
                if (direction == res.getDirection()) {
                    return res;
                }
            }
            return null;
        }

        public final void recycleBitmap() {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }

        public final Bitmap getBitmap(Resources res) {
            // The bitmap is decoded again after recycleBitmap, or if it was recycled elsewhere.
            if (mBitmap == null || mBitmap.isRecycled()) {
                mBitmap = BitmapFactory.decodeResource(res, mResId);
            }
            return mBitmap;
        }

        public final FiveWay getDirection() {
            return mDirection;
        }
    }

    public SimpleLocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mCanvas = new Canvas();
    }

    @Override
    public void onAttachedToWindow() {
        // On reattach, this rebuilds the bitmap that detach recycled, using the size stored by an
        // earlier onSizeChanged.
        if (mWidth >= 0 && mHeight >= 0) {
            mOffscreenBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(mOffscreenBitmap);
            PicassoCacheHolder cache = new PicassoCacheHolder(getContext());
            cache.cacheBitmap(TAG + "mBitmapOffscreen", mOffscreenBitmap);
        }
        super.onAttachedToWindow();
        mRunning = true;
        mHandler.postDelayed(this, FRAME_DELAY_MS);
    }

    @Override
    public void onDetachedFromWindow() {
        // The flag stops reposting and the pending frame is removed; drawAllLocus skips a recycled
        // bitmap.
        mRunning = false;
        mHandler.removeCallbacks(this);
        // This also recycles the bitmaps other instances share. getBitmap decodes them again on
        // next use.
        for (EffectResource res : EffectResource.values()) {
            res.recycleBitmap();
        }
        if (mOffscreenBitmap != null && !mOffscreenBitmap.isRecycled()) {
            mOffscreenBitmap.recycle();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Once the trails are null, drawAllLocus and onDraw return early, and posted steps find no
     * trail and do nothing.
     */
    public void release() {
        if (mPrimaryLocus != null) {
            mPrimaryLocus.clear();
            mPrimaryLocus = null;
        }
        if (mSecondaryLocus != null) {
            mSecondaryLocus.clear();
            mSecondaryLocus = null;
        }
        if (mOffscreenBitmap != null) {
            mOffscreenBitmap.recycle();
            mOffscreenBitmap = null;
        }
    }

    public final void drawDirectionEffect(PointF p, FiveWay direction) {
        Bitmap bitmap = EffectResource.fromDirection(direction).getBitmap(getResources());
        drawBitmapAt(bitmap, p);
    }

    public final void drawBitmapAt(Bitmap bitmap, PointF p) {
        if (bitmap == null || p == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect src = new Rect(0, 0, width, height);
        // width / 2 is integer division. A bitmap 11 px wide gets a 10 px destination centered on
        // p, so it is scaled slightly.
        RectF dest = new RectF(
                p.x - width / 2, p.y - height / 2,
                p.x + width / 2, p.y + height / 2);
        mCanvas.drawBitmap(bitmap, src, dest, mPaint);
    }

    public final void drawDot(PointF p) {
        Bitmap bitmap = EffectResource.DOT.getBitmap(getResources());
        drawBitmapAt(bitmap, p);
    }

    /**
     * The trail is looked up by direction when the step runs, not when it is posted. A step queued
     * before createLocus therefore acts on the new trail, and one queued before release does
     * nothing.
     */
    public class PrimaryTrailStep implements Runnable {

        public final int index;
        public final FiveWay direction;

        public PrimaryTrailStep(int index, FiveWay direction) {
            this.index = index;
            this.direction = direction;
        }

        @Override
        public void run() {
            SimpleLocus locus = primaryOf(SimpleLocusView.this, direction);
            if (locus != null) {
                locus.showPoint(index);
            }
        }
    }
    public class SecondaryTrailStep implements Runnable {

        public final int index;
        public final FiveWay direction;

        public SecondaryTrailStep(int index, FiveWay direction) {
            this.index = index;
            this.direction = direction;
        }

        @Override
        public void run() {
            SimpleLocus trail = secondaryOf(SimpleLocusView.this, direction);
            if (trail != null) {
                trail.showPoint(index);
            }
        }
    }

    /**
     * Every frame starts from a cleared bitmap and repaints each visible point. Index is the outer
     * loop, so a higher index in any trail is drawn over lower ones. The ranges 20 and 40 match
     * the step counts in animatePrimary and animateSecondary.
     */
    public final void drawAllLocus() {
        if (mOffscreenBitmap == null || mOffscreenBitmap.isRecycled()
                || mPrimaryLocus == null || mSecondaryLocus == null) {
            return;
        }

        mOffscreenBitmap.eraseColor(Color.TRANSPARENT);

        for (int index = 0; index < 20; index++) {
            for (SimpleLocus locus : mPrimaryLocus) {
                if (locus == null || !locus.hasVisiblePoints()) {
                    continue;
                }
                drawLocusPoint(locus, index);
            }
        }

        for (int index = 0; index < 40; index++) {
            for (SimpleLocus locus : mSecondaryLocus) {
                if (locus == null || !locus.hasVisiblePoints()) {
                    continue;
                }
                drawLocusPoint(locus, index);
            }
        }
    }

    public final void drawLocusPoint(SimpleLocus locus, int index) {
        SimpleLocusPoint point = locus.getPoint(index);
        // Points below 0.04 alpha are skipped, and because fade runs only after drawing, they stop
        // fading. Alpha 0.5 gives (int)(127.5 + 0.5), which is 128.
        if (point.getAlpha() < 0.04F) {
            return;
        }
        int alpha = (int)(point.getAlpha() * 0xff + 0.5F);
        if (alpha <= 0) {
            return;
        }

        mPaint.setAlpha(alpha);
        // the last point of a locus shows the direction arrow
        int lastIndex = (locus.isExtended() ? 40 : 20) - 1;
        if (index == lastIndex) {
            drawDirectionEffect(point.getPosition(), locus.getDirection());
        } else {
            drawDot(point.getPosition());
        }
        // Each drawn point fades once per frame, depending on whether its trail is finished.
        point.fade(locus.isFinished());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The offscreen bitmap is copied only when at least one trail has visible points;
        // otherwise the view draws nothing.
        if (mPrimaryLocus == null || mSecondaryLocus == null) {
            return;
        }

        for (SimpleLocus locus : mPrimaryLocus) {
            if (locus.hasVisiblePoints()) {
                canvas.drawBitmap(mOffscreenBitmap, 0, 0, null);
                return;
            }
        }
        for (SimpleLocus locus : mSecondaryLocus) {
            if (locus.hasVisiblePoints()) {
                canvas.drawBitmap(mOffscreenBitmap, 0, 0, null);
                break;
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A zero or negative size is ignored, keeping the earlier bitmap and trails.
        if (w <= 0 || h <= 0) {
            super.onSizeChanged(w, h, oldw, oldh);
            return;
        }
        mWidth = w;
        mHeight = h;
        // The old bitmap is recycled before a new one sized to the view is created.
        if (mOffscreenBitmap != null && !mOffscreenBitmap.isRecycled()) {
            mOffscreenBitmap.recycle();
        }
        mOffscreenBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(mOffscreenBitmap);
        PicassoCacheHolder cache = new PicassoCacheHolder(getContext());
        cache.cacheBitmap(TAG + "mBitmapOffscreen", mOffscreenBitmap);

        // (mWidth, mHeight) should be set in this method.
        createLocus();

        // Replacing the trails and queuing 80 primary steps means every size change restarts the
        // animation.
        animateAll();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void run() {
        // Draws and invalidates before checking the flag, so a frame already running at detach
        // completes once without rescheduling.
        drawAllLocus();
        invalidate();
        if (!mRunning) {
            return;
        }
        mHandler.postDelayed(this, FRAME_DELAY_MS);
    }

    public void startLocus(FiveWay way) {
        SimpleLocus primary = findPrimary(way);
        if (primary != null) {
            primary.reset();
        }
    }

    public void restart(FiveWay way) {
        SimpleLocus primary = findPrimary(way);
        if (primary != null) {
            primary.markFinished();
            animatePrimary(way);
        }
    }

    /**
     * Static wrapper that the step runnables use to reach findPrimary on the enclosing view.
     */
    public static SimpleLocus primaryOf(SimpleLocusView view, FiveWay way) {
        return view.findPrimary(way);
    }

    /**
     * Returns the first primary trail with that direction, or null before createLocus or after
     * release.
     */
    public final SimpleLocus findPrimary(FiveWay way) {
        if (mPrimaryLocus == null) {
            return null;
        }
        for (SimpleLocus locus : mPrimaryLocus) {
            if (way == locus.getDirection()) {
                return locus;
            }
        }
        return null;
    }

    public static SimpleLocus secondaryOf(SimpleLocusView view, FiveWay way) {
        return view.findSecondary(way);
    }

    public final SimpleLocus findSecondary(FiveWay way) {
        if (mSecondaryLocus == null) {
            return null;
        }
        for (SimpleLocus locus : mSecondaryLocus) {
            if (way == locus.getDirection()) {
                return locus;
            }
        }
        return null;
    }

    /**
     * Primary trails use the short constructor, while the two secondary trails pass true and are
     * the ones expected to be extended.
     */
    public final void createLocus() {
        mPrimaryLocus = new ArrayList<SimpleLocus>();
        mPrimaryLocus.add(new SimpleLocus(FiveWay.RIGHT, mWidth, mHeight));
        mPrimaryLocus.add(new SimpleLocus(FiveWay.LEFT, mWidth, mHeight));
        mPrimaryLocus.add(new SimpleLocus(FiveWay.UP, mWidth, mHeight));
        mPrimaryLocus.add(new SimpleLocus(FiveWay.DOWN, mWidth, mHeight));
        mSecondaryLocus = new ArrayList<SimpleLocus>();
        mSecondaryLocus.add(new SimpleLocus(FiveWay.UP, mWidth, mHeight, true));
        mSecondaryLocus.add(new SimpleLocus(FiveWay.DOWN, mWidth, mHeight, true));
    }

    /**
     * Posts 20 steps at 0, 15, and so on up to 285 ms. Each step reveals one point index on the
     * trail found at run time.
     */
    public void animatePrimary(FiveWay direction) {
        for (int i = 0; i < 20; i++) {
            mHandler.postDelayed(new PrimaryTrailStep(i, direction), i * PRIMARY_STEP_DELAY_MS);
        }
    }

    public final void animateAll() {
        animatePrimary(FiveWay.RIGHT);
        animatePrimary(FiveWay.LEFT);
        animatePrimary(FiveWay.UP);
        animatePrimary(FiveWay.DOWN);
    }

    /**
     * Posts 40 steps at 0, 8, and so on up to 312 ms, revealing the extended trail's points in
     * order.
     */
    public void animateSecondary(FiveWay direction) {
        for (int i = 0; i < 40; i++) {
            mHandler.postDelayed(new SecondaryTrailStep(i, direction), i * SECONDARY_STEP_DELAY_MS);
        }
    }
}
