package app.epg.paint;

import android.graphics.Rect;

/**
 * Algorithm to find slots for timeline mode i.e. rows present time and columns
 * channels
 * 
 * 
 */
public class RowSlotFinder extends SlotFinder {
	public static final int VERTICAL_PADDING = 8;
	public static final int HORIZONTAL_PADDING = 0;

	/**
	 * Create a new slot finder instance, to be initialized later.
	 */
	public RowSlotFinder() {
		this(0, 0L);
	}

	/**
	 * Create a new slot finder instance with the given column count and base time.
	 */
	public RowSlotFinder(final int columnCount, final long baseTime) {
		super(columnCount, baseTime);
	}

	@Override
	public void computeArea(final Rect candidate, final FloatRect viewport, float cellWidth, float cellHeight) {
		// Columns come from x over cellWidth, rows from y over cellHeight, padded by
		// VERTICAL_PADDING rows on both sides. Only the start is clamped at 0. For example, top
		// 400, height 300 and cellHeight 50 give rows 0 to 14 + 8 = 22.
		candidate.set(
				Math.max((int) (viewport.getLeft() / cellWidth) - HORIZONTAL_PADDING, 0),
				Math.max((int) (viewport.getTop() / cellHeight) - VERTICAL_PADDING, 0),
				(int) ((viewport.getLeft() + viewport.getWidth()) / cellWidth) + HORIZONTAL_PADDING,
				(int) ((viewport.getTop() + viewport.getHeight()) / cellHeight) + VERTICAL_PADDING);
	}
}
