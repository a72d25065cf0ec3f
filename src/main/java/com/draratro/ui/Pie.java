/*
 * Draws a circle outline over a filled wedge; the sweep is clamped to 0..1, and each setter
 * invalidates so the next draw picks up the change.
 */
package com.draratro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round pie chart: a circle outline in the stroke colour with a wedge in the fill colour. The
 * wedge starts at twelve o'clock and sweeps clockwise by the sweep amount, a fraction from 0 to 1.
 */
public class Pie extends View {

    private static final float STROKE_WIDTH = 1f;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mSweepAmount;

    public Pie(Context context) {
        this(context, null);
    }

    public Pie(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Pie(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // The 1 dp stroke becomes pixels: at density 2 it is 2 px wide.
        mStrokePaint.setStrokeWidth(STROKE_WIDTH * getResources().getDisplayMetrics().density);
        mStrokePaint.setColor(Color.WHITE);
    }

    public Pie setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
        return this;
    }

    public Pie setStrokeColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
        return this;
    }

    /**
     * @param amount the filled fraction, 0 (empty) to 1 (full)
     */
    public Pie setSweepAmount(float amount) {
        // 1.5 becomes 1 and -0.2 becomes 0, so the wedge stays within one turn.
        mSweepAmount = Math.max(0f, Math.min(1f, amount));
        invalidate();
        return this;
    }

    public float getSweepAmount() {
        return mSweepAmount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is inset so the outline's outer edge stays inside the square.
        float inset = mStrokePaint.getStrokeWidth() / 2;
        // The smaller content side sets the diameter, keeping the pie round and anchored top-left
        // in the padding box, not centred.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getPaddingLeft() + size - inset, getPaddingTop() + size - inset);
        // -90 degrees is twelve o'clock; a sweep of 0.25 gives 90 degrees, ending at three
        // o'clock. The wedge is drawn first so the outline sits on top.
        canvas.drawArc(mBounds, -90f, 360f * mSweepAmount, true, mFillPaint);
        canvas.drawOval(mBounds, mStrokePaint);
    }
}
