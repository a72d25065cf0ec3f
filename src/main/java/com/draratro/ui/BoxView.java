/*
 * Draws a rectangle that fills the view, then an optional border whose place relative to the fill
 * is set by a Stroke.Position. Colours, border width and position come from styled attributes when
 * the view is inflated with an AttributeSet, and from the class defaults otherwise. Each setter
 * updates the matching Paint and redraws only when the value actually changes. onDraw reads the
 * two Paints and the position on every pass, so they are all the drawing depends on.
 */
package com.draratro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.EnumSet;

public class BoxView extends View {
	private final Paint mFillPaint = new Paint();
	private final Paint mStrokePaint = new Paint();

	/**
	 * Seeded from the Paint's own default colour, so the change check in setFillColor agrees with
	 * what the Paint already holds.
	 */
	private int mFillColor = mFillPaint.getColor();
	private int mStrokeColor = mStrokePaint.getColor();
	private Stroke.Position mStrokePosition;

	private static final int DEFAULT_FILL_COLOR = Color.BLACK;
	private static final int DEFAULT_STROKE_COLOR = Color.WHITE;
	private static final Stroke.Position DEFAULT_STROKE_POSITION = Stroke.Position.OUTSIDE;
	private static final float DEFAULT_STROKE_WIDTH = 1;

	public static class Stroke {
		/**
		 * getOffset gives how far the fill is inset from each view edge for a given border width.
		 * OUTSIDE uses the base method (the full width), so fill and border do not overlap. CENTER
		 * insets by half, so the border straddles the fill edge. INSIDE leaves the fill at the
		 * view edges, under the border.
		 */
		public enum Position {
			CENTER {
				@Override
				public float getOffset(final float strokeWidth) {
					return strokeWidth / 2;
				}
			},
			INSIDE {
				@Override
				public float getOffset(final float strokeWidth) {
					return 0;
				}
			},
			OUTSIDE;

			/**
			 * Maps ordinals back to constants, since a styled integer attribute stores the
			 * position as its ordinal; get returns null for an ordinal that has no constant.
			 */
			private static final SparseArray<Position> sLookup = new SparseArray<Position>();
			static {
				for (final Position s : EnumSet.allOf(Position.class)) {
					sLookup.put(s.ordinal(), s);
				}
			}

			public float getOffset(final float strokeWidth) {
				return strokeWidth;
			}

			public static Position get(final int ordinal) {
				return sLookup.get(ordinal);
			}
		}
	}

	public BoxView(final Context context) {
		super(context);
		init(null);
	}

	public BoxView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public BoxView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public int getFillColor() {
		return mFillColor;
	}

	public void setFillColor(final int color) {
		if (mFillColor != color) {
			mFillColor = color;
			mFillPaint.setColor(color);
			invalidate();
		}
	}

	public Stroke.Position getStrokePosition() {
		return mStrokePosition;
	}

	public void setStrokePosition(final Stroke.Position strokePosition) {
		if (mStrokePosition != strokePosition) {
			mStrokePosition = strokePosition;
			invalidate();
		}
	}

	public float getStrokeWidth() {
		return mStrokePaint.getStrokeWidth();
	}

	public void setStrokeWidth(final float width) {
		if (mStrokePaint.getStrokeWidth() != width) {
			mStrokePaint.setStrokeWidth(width);
			invalidate();
		}
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public void setStrokeColor(final int color) {
		if (mStrokeColor != color) {
			mStrokeColor = color;
			mStrokePaint.setColor(color);
			invalidate();
		}
	}

	/**
	 * A MATCH_PARENT side takes the parent's current laid-out size. When that is zero, as before
	 * the parent's first layout, the side falls back to getDefaultSize, which takes the spec size
	 * for exact or at-most specs and 100 px only when the spec is unspecified.
	 */
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int forcedWidth = 0;
		int forcedHeight = 0;

		final ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if ((layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) &&
				getParent() != null) {
			forcedWidth = ((View)getParent()).getWidth();
		}
		if ((layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) &&
				getParent() != null) {
			forcedHeight = ((View)getParent()).getHeight();
		}

		if (forcedWidth <= 0) {
			forcedWidth = getDefaultSize(100, widthMeasureSpec);
		}
		if (forcedHeight <= 0) {
			forcedHeight = getDefaultSize(100, heightMeasureSpec);
		}

		setMeasuredDimension(forcedWidth, forcedHeight);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		final float strokeWidth = mStrokePaint.getStrokeWidth();
		// Example with a 100 px wide view and a 4 px border: OUTSIDE fills 4..96 and the border
		// covers 0..4 and 96..100, ringing the fill. INSIDE fills 0..100 and the border paints
		// over its outer 4 px. CENTER fills 2..98, half under the border.
		final float fillOffset = mStrokePosition.getOffset(strokeWidth);
		final float fillLeft = fillOffset;
		final float fillTop = fillOffset;
		final float fillRight = getWidth() - fillOffset;
		final float fillBottom = getHeight() - fillOffset;

		canvas.drawRect(fillLeft, fillTop, fillRight, fillBottom, mFillPaint);

		if (strokeWidth > 0) {
			// The border rectangle is inset by half the width because a STROKE-style Paint draws
			// centred on the path; this keeps the whole border inside the view bounds.
			final float strokeLeft = strokeWidth / 2;
			final float strokeTop = strokeWidth / 2;
			final float strokeRight = strokeLeft + (getWidth() - strokeWidth);
			final float strokeBottom = strokeTop + (getHeight() - strokeWidth);

			canvas.drawRect(strokeLeft, strokeTop, strokeRight, strokeBottom, mStrokePaint);
		}
	}

	private void init(final AttributeSet attrs) {
		mFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mFillPaint.setStyle(Paint.Style.FILL);

		// MITER joins keep the border's corners sharp.
		mStrokePaint.setStrokeCap(Paint.Cap.SQUARE);
		mStrokePaint.setStrokeJoin(Paint.Join.MITER);
		mStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setStyle(Paint.Style.STROKE);

		// The setters run even for default values so the Paints and the cached colour fields agree
		// after construction; mStrokePosition starts null, so setStrokePosition always assigns
		// here.
		if (attrs != null) {
			final TypedArray a = getContext().obtainStyledAttributes(
					attrs, R.styleable.BoxView);

			// Indices into R.styleable.BoxView
			setFillColor(a.getInteger(0, DEFAULT_FILL_COLOR));
			setStrokeColor(a.getInteger(1, DEFAULT_STROKE_COLOR));
			setStrokePosition(Stroke.Position.get(
					a.getInteger(3, DEFAULT_STROKE_POSITION.ordinal())
			));
			setStrokeWidth(a.getFloat(2, DEFAULT_STROKE_WIDTH));

			a.recycle();
		} else {
			setFillColor(DEFAULT_FILL_COLOR);
			setStrokeColor(DEFAULT_STROKE_COLOR);
			setStrokePosition(DEFAULT_STROKE_POSITION);
			setStrokeWidth(DEFAULT_STROKE_WIDTH);
		}
	}
}
