/*
 * Maps EPG times and channel columns to pixel positions on a day timeline that scrolls vertically,
 * with time running down the y axis and channel columns across the x axis. initialize reads
 * dimension resources to set the time scale and the header, column and channel-bar sizes. It must
 * run before any geometry method, because most of them divide by secondsPerPixel. zoomScale is
 * changed only by applyZoom, which clamps it to 1–3; it scales vertical lengths, while horizontal
 * strides use the fixed baseScale. isPointInDay, getDayState and getDayScrollDelta compare a touch
 * point and the viewport top against multiples of one zoomed day height.
 */
package com.draratro.tvsideview.functions.epg.view;

import app.epg.paint.Channel2;
import app.epg.paint.FloatRect;
import app.epg.paint.ProgramItem;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.draratro.tvsideview.R;
import com.draratro.txp.data.epg.DateTimeUtils;

import java.util.Calendar;

public class DayTimelineLayout implements LayoutInfo {

	// ===== 場合次第で変更になる部分 =====
	public float secondsPerPixel;

	public float timeLabelWidth;

	public float columnWidth;

	public float headerHeight; // header at top of display

	public float columnSpacing;

	public float rowPadding; // extra spacing below header

	public float channelWidth; // left side channel bar

	public float rowHeight;
	// ===== /場合次第で変更になる部分 =====

	// ===== 定数 =====
	public final float baseScale = 1F;

	public float zoomScale = 1F;

	public static final int ONE_HOUR_MILLIS = 3600000;

	public static final float MIN_ZOOM = 1F;

	public static final float MAX_ZOOM = 3F;

	public static final float SCROLL_FACTOR_BASE = 100F;

	public static final int MIN_SCROLL_Y = -50;

	public static final int TOUCH_SLOP = 35;

	public static final int HEADER_ROWS = 2;

	public static final int VISIBLE_ROWS = 10;

	public static final int COLUMN_COUNT = 100;

	public static final float MIN_PROGRAM_WIDTH = 20F;

	@Override
	public void initialize(Context context) {
		Resources res = context.getResources();

		final int programHeight = R.dimen.epg_program_height;
		// 30分の長さ（秒）を番組1枠の高さで割って、1pixelあたりの秒数を求める
		secondsPerPixel = 1800F
				/ res.getDimension(programHeight);
		// timeLabelWidth and columnWidth read the same dimension, so changing that resource
		// changes both item width and column stride.
		timeLabelWidth = res.getDimension(R.dimen.epg_channel_column_width);
		columnWidth = res.getDimension(R.dimen.epg_channel_column_width);
		headerHeight = res.getDimension(R.dimen.epg_category_list_height);
		columnSpacing = res.getDimension(R.dimen.epg_margin);
		rowPadding = res.getDimension(R.dimen.epg_category_list_padding);
		channelWidth = res.getDimension(R.dimen.epg_channel_width);
		rowHeight = res.getDimension(R.dimen.epg_small_icon_size);
	}

	@Override
	public float getZoomLevel() {
		return zoomScale;
	}

	@Override
	public PointF getScrollOrigin(FloatRect viewport) {
		PointF origin = new PointF();
		origin.x = 0;
		origin.y = viewport.getTop();
		return origin;
	}

	/*
	 * EPGの1日分のサイズ。pixel単位。
	 */
	@Override
	public PointF getDaySize() {
		PointF size = new PointF();
		size.x = 0;
		// With 20 s/px and zoom 2 this is 86400 / 20 * 2 = 8640 px. x stays 0 because days are
		// stacked only vertically.
		size.y = 24 * 60 * 60 / secondsPerPixel * zoomScale;
		return size;
	}

	@Override
	public float getPixelsPerHour() {
		return secondsPerPixel;
	}

	@Override
	public float getHourWidth() {
		// Gives the zoomed height of one hour, for example 3600 / 20 * 1 = 180 px.
		return (60 * 60) / secondsPerPixel * zoomScale;
	}

	@Override
	public PointF getPreviousDayOffset() {
		PointF point = new PointF();
		point.x = 0;
		// Negative zoomed day height, so adding it to a y position moves that position one day
		// earlier.
		point.y = -(24 * 60 * 60) / secondsPerPixel * zoomScale;
		return point;
	}

	@Override
	public RectF getRectForTimeRange(long startTime, long endTime) {
		RectF rect = new RectF();
		rect.left = 0;
		rect.right = rect.left + channelWidth;
		rect.top = (((startTime - endTime) / 1000) / secondsPerPixel);
		rect.bottom = rect.top + ((60 * 60) / secondsPerPixel);
		return rect;
	}

	@Override
	public boolean isVisible(ProgramItem item, FloatRect viewport,
			float linearTopOffset, float zoom) {
		// Item coordinates are unzoomed, so they are scaled by zoom before comparison.
		// headerHeight is subtracted from the viewport bottom, so items under that strip count as
		// hidden. linearTopOffset is not read.
		return (((item.top + item.height) * zoom) > viewport.getTop())
				&& ((item.top * zoom) < (viewport.getBottom() - headerHeight));
	}

	@Override
	public int getOverscrollLimit() {
		return MIN_SCROLL_Y;
	}

	@Override
	public boolean isPointInDay(PointF point, FloatRect viewport,
			int dayIndex, boolean defaultValue) {
		// Returns false when y lies between the day start minus the visible content height
		// (viewport height less header and padding) and the day's 12-hour mark. Returns true from
		// that mark up to the day end. Otherwise it returns defaultValue. Example at 20 s/px, zoom
		// 1, dayIndex 1: heightOfDay is 4320 and the mark is 6480, so y 7000 gives true.
		final float heightOfDay = 24 * 60 * 60 / secondsPerPixel * zoomScale;
		if ((dayIndex * heightOfDay
				- (viewport.getHeight() - headerHeight - rowPadding))
				< point.y
				&& point.y < (dayIndex * heightOfDay + 
				((60 * 60 * 12 / secondsPerPixel) * zoomScale))) {
			return false;
		} else if ((dayIndex * heightOfDay + 
				((60 * 60 * 12 / secondsPerPixel) * zoomScale)) < point.y && 
				point.y < Math.min(8, dayIndex + 1) * heightOfDay) {
			return true;
		} else {
			return defaultValue;
		}
	}

	@Override
	public PointF getPointForTime(float time, float minute, final FloatRect viewport) {
		// time is in hours and minute in minutes, combined into fractional hours. For example, 2
		// and 30 at 20 s/px give 180 * 2.5 = 450 px before zoom.
		float height = ((60 * 60) / secondsPerPixel) * (time + (minute / 60));
		PointF point = new PointF();
		point.x = 0;
		// Converts content y to screen y: it adds header and padding, subtracts the scroll top,
		// then subtracts HEADER_ROWS header heights. With HEADER_ROWS = 2 the net header term is
		// rowPadding - headerHeight.
		point.y = headerHeight + rowPadding + height * zoomScale - viewport.getTop() - headerHeight * HEADER_ROWS;
		return point;
	}

	@Override
	public boolean isOverlapping(final float pointX, final float pointY, final ProgramItem programInfo, final FloatRect viewport) {
		final float scrollX = viewport.getLeft();
		final float scrollY = viewport.getTop();

		// Exclusive-bounds hit test in screen coordinates. The program's x is shifted right by the
		// channel bar and left by horizontal scroll. Its y is zoomed, shifted down by header and
		// padding, and shifted up by vertical scroll.
		return ((programInfo.left + channelWidth - scrollX < pointX) && (pointX < (programInfo.left + programInfo.width + channelWidth - scrollX)))
				&&
				((programInfo.top * zoomScale + headerHeight + rowPadding - scrollY < pointY) && 
						(pointY < ((programInfo.top + programInfo.height) * zoomScale + headerHeight + rowPadding - scrollY)));

	}

	@Override
	public LayoutInfo.EPG_DAY_STATE 
	getDayState(PointF point, FloatRect viewport, int dayIndex) {
		// The four cases are tested in order and the first match wins, since they can overlap.
		// Each case compares the point's position, or the point plus the content height, with the
		// viewport's, relative to the start or end of day dayIndex. STAY is returned when none of
		// them holds.
		final float heightOfDay = 24 * 60 * 60 / secondsPerPixel * zoomScale;
		if (point.y + (viewport.getHeight() - headerHeight - rowPadding)
				< dayIndex * heightOfDay
				&& viewport.getTop() + (viewport.getHeight() - headerHeight - rowPadding) > dayIndex * heightOfDay) {
			return LayoutInfo.EPG_DAY_STATE.PREV_AT_END_EDGE;
		} else if (point.y > ((dayIndex + 1) * heightOfDay)
				&& viewport.getTop() < 
				(dayIndex + 1) * heightOfDay) {
			return LayoutInfo.EPG_DAY_STATE.NEXT_AT_BEGIN_EDGE;
		} else if (point.y < (dayIndex * heightOfDay)
				&& viewport.getTop() > dayIndex
				* heightOfDay) {
			return LayoutInfo.EPG_DAY_STATE.PREV_AT_BEGIN_EDGE;
		} else if (point.y + (viewport.getHeight() - headerHeight - rowPadding)
				> ((dayIndex + 1) * heightOfDay)
				&& viewport.getTop() + (viewport.getHeight() - headerHeight - rowPadding) 
				< ((dayIndex + 1) * heightOfDay)) {
			return LayoutInfo.EPG_DAY_STATE.NEXT_AT_END_EDGE;
		} else {
			return LayoutInfo.EPG_DAY_STATE.STAY;
		}
	}

	@Override
	public boolean isOnBoundary(PointF point) {
		// Treats the point as a displacement: (10, -40) gives true and (30, 30) gives false.
		return Math.abs(point.x) > TOUCH_SLOP
				|| Math.abs(point.y) > TOUCH_SLOP;
	}

	@Override
	public int getVisibleDayCount() {
		return VISIBLE_ROWS;
	}

	@Override
	public float getRowHeight() {
		// This is the same column stride that getRowHeaderRect uses and that getRowIndexAt scales
		// by baseScale.
		return columnWidth + columnSpacing;
	}

	@Override
	public Rect getHeaderRect(FloatRect viewport) {
		// A band directly below the header and padding, as wide as the viewport and rowHeight
		// tall. The float values are truncated to int.
		return new Rect(0, (int) (headerHeight + rowPadding),
				(int) viewport.getWidth(), (int) (headerHeight + rowPadding + rowHeight));
	}

	@Override
	public RectF getRectForItem(int row, long startTime,
			long endTime, long hourTime) {
		RectF rect = new RectF();
		// The millisecond difference is divided by 1000 in long arithmetic, so sub-second
		// remainders are dropped before scaling. Example: 30 minutes after hourTime at 20 s/px
		// gives 1800 / 20 = 90 px.
		rect.top = ((startTime - hourTime) / 1000) / secondsPerPixel;
		rect.left = row * (timeLabelWidth + columnSpacing);
		rect.right = rect.left + timeLabelWidth;
		rect.bottom = rect.top + endTime / secondsPerPixel;
		return rect;
	}

	@Override
	public PointF getPointForRow(int row) {
		return new PointF(columnOffset(row), dayHeight());
	}

	private float columnOffset(int row) {
		// The channel bar plus row column strides gives the x position of column row.
		return channelWidth + row * (columnWidth + columnSpacing) * baseScale;
	}

	private float dayHeight() {
		// Total content height: eight zoomed day heights plus header and padding.
		return 60 * 60 * 24 / secondsPerPixel * zoomScale
				* 8 + headerHeight + rowPadding;
	}

	@Override
	public int getHourIndexAt(FloatRect viewport) {
		// The viewport top divided by the zoomed hour height is truncated. A top of 500 at 180 px
		// per hour gives 2, and a slightly negative overscroll top gives 0.
		return (int) (viewport.getTop() /
				((60 * 60) / secondsPerPixel * zoomScale));
	}

	@Override
	public int getLastVisibleIndex(FloatRect viewport) {
		return (int) ((viewport.getBottom() - headerHeight) /
				((60 * 60) / secondsPerPixel * zoomScale));
	}

	@Override
	public RectF getRowHeaderRect(int row) {
		RectF rect = new RectF();
		rect.top = 0;
		rect.left = row * (columnWidth + columnSpacing);
		rect.right = rect.left + columnWidth;
		rect.bottom = rect.top + headerHeight;
		return rect;
	}

	@Override
	public RectF getCornerRect() {
		return new RectF(0, 0, channelWidth, headerHeight + rowPadding);
	}

	@Override
	public int getRowIndexAt(FloatRect viewport) {
		// Index of the column under the viewport's right edge, measured after the channel bar.
		return (int) ((viewport.getRight() - channelWidth) 
				/ ((columnWidth + columnSpacing) * baseScale));
	}

	@Override
	public int getVerticalIndex(FloatRect viewport) {
		// Unlike getRowIndexAt, the channel bar width is not subtracted here.
		return (int) (viewport.getLeft() / ((columnWidth + columnSpacing) * baseScale));
	}

	@Override
	public float getMinItemWidth() {
		return MIN_PROGRAM_WIDTH;
	}

	@Override
	public float getLeftOffset() {
		return headerHeight;
	}

	@Override
	public int getDayScrollDelta(PointF point, 
			FloatRect viewport, int dayIndex) {
		final float heightOfDay = 24 * 60 * 60 / secondsPerPixel * zoomScale;
		// deltaPlus puts each day's switch point 20 hours in rather than at the day start. Example
		// at 4320 px per day, dayIndex 0, y 8000 and top 100: (8000 - 3600) / 4320 truncates to 1,
		// and the result is 2.
		float deltaPlus = 20 * 60 * 60 / secondsPerPixel * zoomScale;
		if (point.y > (dayIndex * heightOfDay
				+ deltaPlus) && viewport.getTop() 
				< (dayIndex * heightOfDay + deltaPlus)) {
			return (int) ((point.y - (dayIndex * heightOfDay + deltaPlus)) / heightOfDay) + 1;
		} else if (point.y < ((dayIndex -1) * heightOfDay + deltaPlus)
				&& viewport.getTop() > (((dayIndex -1) * heightOfDay + deltaPlus))) {
			// The backward case measures from the previous day's switch point. The negative
			// quotient truncates toward zero, and then 1 is subtracted.
			return (int) ((point.y - (((dayIndex -1) * heightOfDay + deltaPlus))) / heightOfDay) -1;
		} else {
			return 0;
		}
	}

	@Override
	public long getUtcHourMillis(long utcMillis, Calendar calendar) {
		return DateTimeUtils
				.utcHourTimeInMilis(calendar, 4);
	}

	@Override
	public int getSlotDurationMillis() {
		return ONE_HOUR_MILLIS;
	}

	@Override
	public void adjustForOffset(final PointF point, final FloatRect viewport) {
		// Turns content y into viewport-relative y in place and leaves x unchanged.
		point.y  -= viewport.getTop();
	}

	@Override
	public float getIndicatorSize() {
		return 20;
	}

	@Override
	public int getSnapThreshold() {
		return 2;
	}

	@Override
	public float getScrollFactorBase() {
		return SCROLL_FACTOR_BASE;
	}

	@Override
	public int getDayDurationMillis() {
		return ONE_HOUR_MILLIS * 24;
	}

	@Override
	public int getMaxCellCount() {
		return COLUMN_COUNT;
	}

	@Override
	public void applyZoom(float mScaleFactor, PointF point) {
		float prevZoomScale = zoomScale;
		// The new zoom is the old zoom times the factor, clamped to [MIN_ZOOM, MAX_ZOOM]. point.y
		// gets the relative change: zoom 2 with factor 1.2 gives 2.4 and y 0.2. At the clamp, 3
		// with factor 1.5 stays 3 and y is 0.
		zoomScale = (mScaleFactor  * zoomScale);
		if (zoomScale < MIN_ZOOM) {
			zoomScale = MIN_ZOOM;
		}
		if (zoomScale > MAX_ZOOM) {
			zoomScale = MAX_ZOOM;
		}
		point.x = 0;
		point.y = zoomScale / prevZoomScale - 1;
	}

	@Override
	public float getMinZoom() {
		return MIN_ZOOM;
	}

	@Override
	public boolean isItemVisible(float pointX, float pointY, Channel2 channel, FloatRect viewport) {
		final float scrollX = viewport.getLeft();
		// Channel hit test in which y is compared without scroll and x is shifted by the channel
		// bar and horizontal scroll.
		return ((channel.y < pointY) && (pointY < (channel.y + channel.height))) 
				&& ((channel.x + channelWidth - scrollX < pointX) && (pointX < (channel.x + channel.width + channelWidth - scrollX)));
	}

}
