/*
 * Draws a fading trail of brush stamps that follows a finger across the pad. Touch events add one
 * FadingSegment per move or release, with the list capped at SEGMENT_COUNT by dropping the oldest.
 * drawTrail redraws every visible segment into an offscreen bitmap and then lowers each one's
 * alpha. While attached, the view posts itself to a Handler every FADING_FREQ milliseconds, so run
 * keeps fading the trail after the finger stops, and onDraw copies the offscreen bitmap to the
 * screen. The brush and offscreen bitmaps are built on attach and on size change, and recycled on
 * detach.
 */
package com.draratro.tvsideview.functions.remote.freepad;

import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;

import com.draratro.tvsideview.R;

import app.image.PicassoCacheHolder;

import java.util.LinkedList;
import java.util.List;

public class FreePadLocusView extends View implements Runnable {

    public static final String TAG = FreePadLocusView.class.getSimpleName();

    /**
     * Draws into mBitmapOffscreen once setBitmap has been called on it; drawTrail stamps the brush
     * through this canvas, never through the one passed to onDraw.
     */
    public final Canvas canvas;
    public final Paint paint;
    public Bitmap mBitmapOffscreen;

    public final static int SEGMENT_COUNT = 50;
    /**
     * Applied once per drawTrail call. After k draws a segment's alpha is 0.9^k, so it first falls
     * under the 0.04 skip limit after 31 draws (0.9^31 ≈ 0.038), which is about one second at the
     * FADING_FREQ tick.
     */
    public final static float FADING_COEF = 0.90f;

    /**
     * Stays at -1 until onSizeChanged runs; onAttachedToWindow only builds the offscreen bitmap
     * once both values are positive.
     */
    public int mScreenWidth = -1;
    public int mScreenHeight = -1;
    public final Handler mHandler;
    /**
     * Delay in milliseconds between run ticks, giving roughly 30 fade steps per second.
     */
    public static final long FADING_FREQ = 33;

    /**
     * The segments list.
     */
    public final List<FadingSegment> mSegments = new LinkedList<FadingSegment>();

    /**
     * The fade factor.
     */
    private final static float FADE_FACTOR = 1f;

    /**
     * Store the point of the last touch event.
     */
    public final PointF mLastPoint = new PointF();

    /**
     * Holds one stamp position, the segment's start point, and its current opacity, which starts
     * at FADE_FACTOR and is scaled down by drawTrail.
     */
    public class FadingSegment {

        public PointF start;

        public float alpha;

        public FadingSegment(float startX, float startY, float endX, float endY) {
            start = new PointF(startX, startY);
            alpha = FADE_FACTOR;
        }
    }

    public FreePadLocusView(Context context, AttributeSet aSet) {
        super(context, aSet);

        mHandler = new Handler();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        canvas = new Canvas();

    }

    /**
     * Called by FreePadZone on ACTION_DOWN. It discards the old trail and anchors the next segment
     * at the press point.
     */
    public void startStroke(MotionEvent ev) {
        mSegments.clear();
        mLastPoint.set(ev.getX(), ev.getY());
    }

    /**
     * Called by FreePadZone on ACTION_UP. It adds nothing and only frees one slot when the list is
     * full, then redraws so the release is shown at once.
     */
    public void advanceFrame() {
        if (mSegments.size() >= SEGMENT_COUNT) {
            mSegments.remove(0);
        }
        drawTrail();
        invalidate();
    }

    public boolean handleTouch(MotionEvent ev) {
        float currentX = ev.getX();
        float currentY = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSegments.clear();
                mLastPoint.set(currentX, currentY);
                break;
            case MotionEvent.ACTION_MOVE:
                // The oldest segment is removed before the add, so the list never grows past
                // SEGMENT_COUNT.
                if (mSegments.size() >= SEGMENT_COUNT) {
                    mSegments.remove(0);
                }
                // The stamp sits at the previous point, so the drawn trail lags one event behind
                // the finger.
                mSegments.add(new FadingSegment(mLastPoint.x, mLastPoint.y, currentX, currentY));

                mLastPoint.set(currentX, currentY);

                drawTrail();
                invalidate();
                break;
            // mLastPoint is not moved here because the next stroke resets it on ACTION_DOWN.
            case MotionEvent.ACTION_UP:
                if (mSegments.size() >= SEGMENT_COUNT) {
                    mSegments.remove(0);
                }
                mSegments.add(new FadingSegment(mLastPoint.x, mLastPoint.y, currentX, currentY));

                drawTrail();
                invalidate();

                break;

        }
        // Always consumes the event, whatever the action.
        return true;
    }

    public Bitmap brushBitmap;
    /**
     * Half of the brush size, so the stamp is centred on the segment point.
     */
    public float halfWidth;
    public float halfHeight;

    /**
     * Starts true and is true after any drawTrail pass that finds no segment at or above the skip
     * limit; onDraw then draws nothing.
     */
    public boolean nothingToDraw = true;

    public final void drawTrail() {
        // Returns without touching the offscreen bitmap before attach, after detach, or when the
        // trail is empty.
        if (mSegments.size() <= 0) {
            return;
        }
        if (brushBitmap == null || brushBitmap.isRecycled()) {
            return;
        }

        if (mBitmapOffscreen == null || mBitmapOffscreen.isRecycled()) {
            return;
        }
        // The whole trail is redrawn on every pass at new alphas, so the previous frame must be
        // wiped first.
        mBitmapOffscreen.eraseColor(Color.TRANSPARENT);
        nothingToDraw = true;
        for (int i = 0; i < mSegments.size(); ++i) {
            FadingSegment segment = mSegments.get(i);

            // Segments that have almost faded out are skipped.
            if (segment.alpha < 0.04f) {
                continue;
            } else {
                nothingToDraw = false;
            }

            // Rounds to the 0–255 paint range; for example alpha 0.5 gives 128.
            int alpha = (int) (segment.alpha * 255 + 0.5f);
            if (alpha <= 0) {
                continue;
            }

            paint.setAlpha(alpha);
            canvas.drawBitmap(brushBitmap, new Rect(0, 0, brushBitmap.getWidth(), brushBitmap.getHeight()), new RectF(
                    segment.start.x - halfWidth, segment.start.y - halfHeight, segment.start.x + halfWidth, segment.start.y
                            + halfHeight), paint);

            // Fading happens after drawing, so a new segment appears once at full opacity before
            // it starts to fade.
            segment.alpha *= FADING_COEF;
            if (segment.alpha < 0.004f) {
                segment.alpha = 0;
            }
        }
        // Once every segment has faded past the limit the list is emptied, so later ticks return
        // at the first check.
        if (nothingToDraw) {
            mSegments.clear();
        }
    }

    /**
     * Read by run to decide whether to post the next tick.
     */
    public boolean bAttached = false;

    @Override
    public void onAttachedToWindow() {
        // The brush is recycled on detach, so it is decoded again when the view is attached again.
        if (brushBitmap == null || brushBitmap.isRecycled()) {
            brushBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.brush);
            // Integer division happens before the float conversion, so an odd width such as 25
            // gives 12.
            halfWidth = brushBitmap.getWidth() / 2;
            halfHeight = brushBitmap.getHeight() / 2;
        }
        // On a re-attach the size is already known, and the offscreen bitmap recycled by the
        // detach has to be rebuilt.
        if (mScreenWidth > 0 && mScreenHeight > 0) {
            mBitmapOffscreen = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(mBitmapOffscreen);
            PicassoCacheHolder tmpCache = new PicassoCacheHolder(getContext());
            tmpCache.cacheBitmap(TAG + "mBitmapOffscreen", mBitmapOffscreen);
        }

        super.onAttachedToWindow();
        bAttached = true;
        // Starts the fade loop that run keeps alive while bAttached is true.
        mHandler.postDelayed(this, FADING_FREQ);
    }

    @Override
    public void onDetachedFromWindow() {
        bAttached = false;
        // Removes any pending tick so run is not called after the bitmaps are recycled below.
        mHandler.removeCallbacks(this);
        mSegments.clear();

        if (brushBitmap != null && !brushBitmap.isRecycled()) {
            brushBitmap.recycle();
        }

        if (mBitmapOffscreen != null && !mBitmapOffscreen.isRecycled()) {
            mBitmapOffscreen.recycle();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (nothingToDraw) {
            return;
        }
        canvas.drawBitmap(mBitmapOffscreen, 0, 0, null);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored so that onAttachedToWindow can rebuild the offscreen bitmap later.
        mScreenWidth = w;
        mScreenHeight = h;
        if (w > 0 && h > 0) {
            // The old bitmap is recycled before the new one at the new size replaces it.
            if (mBitmapOffscreen != null && !mBitmapOffscreen.isRecycled()) {
                mBitmapOffscreen.recycle();
            }
            mBitmapOffscreen = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(mBitmapOffscreen);
            PicassoCacheHolder tmpCache = new PicassoCacheHolder(getContext());
            tmpCache.cacheBitmap(TAG + "mBitmapOffscreen", mBitmapOffscreen);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void run() {
        // Redraws even with no touch input, which is what makes the trail keep fading.
        drawTrail();
        invalidate();

        // Only reposts while attached; otherwise the loop ends and the trail is dropped.
        if (bAttached) {
            mHandler.postDelayed(this, FADING_FREQ);
        } else {
            mSegments.clear();
        }
    }
}
