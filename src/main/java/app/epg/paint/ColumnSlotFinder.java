package app.epg.paint;

import android.graphics.Rect;

public class ColumnSlotFinder extends SlotFinder {
	public static final int VERTICAL_PADDING = 8;
	public static final int HORIZONTAL_PADDING = 0;

	/**
	 * Create a new slot finder instance, to be initialized later.
	 */
	public ColumnSlotFinder() {
		this(0, 0L);
	}

	/**
	 * Create a new slot finder instance with the given column count and base time.
	 */
	public ColumnSlotFinder(final int columnCount, final long baseTime) {
		super(columnCount, baseTime);
	}

	@Override
	public void computeArea(final Rect candidate, final FloatRect viewport, float cellWidth, float cellHeight) {
		// Axes are swapped: columns come from the vertical position over cellWidth, rows from the
		// horizontal position over cellHeight. Rows are padded by 8 on both sides and clamped at 0
		// only at the start. For example, left 800 and cellHeight 50 give first row 16 - 8 = 8.
		candidate.set(
				Math.max((int) (viewport.getTop() / cellWidth) - HORIZONTAL_PADDING, 0),
				Math.max((int) (viewport.getLeft() / cellHeight) - VERTICAL_PADDING, 0),
				(int) ((viewport.getTop() + viewport.getHeight()) / cellWidth + 0) + HORIZONTAL_PADDING,
				(int) ((viewport.getLeft() + viewport.getWidth()) / cellHeight) + VERTICAL_PADDING);
	}
}
