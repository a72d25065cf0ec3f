package app.epg.paint;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Splits a 24-row grid of columnCount columns into blocks of ROW_STEP rows by MIN_SPAN columns,
 * and returns the blocks that overlap computeArea's rectangle.
 */
public abstract class SlotFinder {
	public static final int ROW_STEP = 8;

	public static final int MIN_SPAN = 3;
	public static final float EPSILON = 0.001f;

	public static final Comparator<SlotCandidate> START_TIME_ORDER = new TimeComparator();
	public final Rect cellRect;
	public final Rect areaRect;

	public long baseTime;

	public int columnCount;

	/**
	 * Create a new slot finder instance, to be initialized later.
	 */
	public SlotFinder() {
		this(0, 0L);
	}

	/**
	 * Create a new slot finder instance with the given column count and base time.
	 */
	public SlotFinder(final int columnCount, final long baseTime) {

		this.columnCount = columnCount;
		this.baseTime = baseTime;
		this.cellRect = new Rect();
		this.areaRect = new Rect();
	}

	public static boolean isZero(final float f) {
		return Math.abs(f) < EPSILON;
	}

	/**
	 * Compute the cell area covered by the viewport.
	 * 
	 * @param candidate Rect receiving the cell area
	 * @param viewport Bounds
	 * @param cellWidth Cell width
	 * @param cellHeight Cell height
	 */
	public abstract void computeArea(final Rect candidate, final FloatRect viewport,
			float cellWidth, float cellHeight);


	/**
	 * @param viewport Visible bounds
	 */
	public List<SlotCandidate> findSlots(final FloatRect viewport, float cellWidth, float cellHeight) {
		List<SlotCandidate> slots = new ArrayList<SlotCandidate>();

		// Zero-sized input gives an empty list and keeps computeArea from dividing by zero.
		if (isZero(viewport.getWidth()) || isZero(viewport.getHeight())) {
			return slots;
		}

		if (isZero(cellWidth) || isZero(cellHeight)) {
			return slots;
		}

		computeArea(areaRect, viewport, cellWidth, cellHeight);

		for (int i = 0; i < 24 * ROW_STEP; i += ROW_STEP) {
			for (int j = 0; j < columnCount; j += MIN_SPAN) {
				// Edges are inclusive, matching intersects. Each block covers MIN_SPAN columns and
				// ROW_STEP rows.
				cellRect.set(j, i, j + MIN_SPAN - 1, i + ROW_STEP - 1);

				if (intersects(areaRect, cellRect)) {
					List<Integer> columns = new ArrayList<Integer>();

					for (int k = cellRect.left; k <= cellRect.right; ++k) {
						// The last block is clipped. With 7 columns the blocks hold columns 0-2,
						// 3-5 and 6.
						if (k >= columnCount) {
							break;
						}

						columns.add(k);
					}

					// Rows count hours: the block at row 8 starts 8 h after baseTime and lasts 16
					// half hours, 8 h. At most 184 * 3,600,000 ms, so this stays within int.
					slots.add(new SlotCandidate(columns, baseTime + i * 3600000, 1000 * 60 * 30 * 16));
				}
			}
		}

		// Collections.sort is stable, so blocks with the same start keep column order.
		Collections.sort(slots, START_TIME_ORDER);

		return slots;
	}
	
	public final boolean intersects(final Rect rect1, final Rect rect2) {
		return rect1.left <= rect2.right && rect1.right >= rect2.left
		&& rect1.top <= rect2.bottom && rect1.bottom >= rect2.top;
	}


	/**
	 * @param columnCount columnCount to set.
	 */
	public void setColumnCount(final int columnCount) {
		this.columnCount = columnCount;
	}

	/**
	 * @param baseTime baseTime to set.
	 */
	public void setBaseTime(final long baseTime) {
		this.baseTime = baseTime;
	}
}
