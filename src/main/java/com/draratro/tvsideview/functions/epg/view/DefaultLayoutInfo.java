/*
 * Maps EPG air times and channel rows onto pixel positions for a grid where time runs along x and
 * channels stack down y. initialize reads dimension resources into the scale, row height and
 * header insets, and it must run first: before it, baseScale is 0 and the time-to-pixel divisions
 * give non-finite floats. applyZoom is the only method in this class that changes zoom, and day,
 * hour and content widths all follow it. Scroll state arrives as FloatRect values whose left and
 * top are subtracted from content coordinates to give on-screen ones.
 */
package com.draratro.tvsideview.functions.epg.view;

import app.epg.paint.Channel2;
import app.epg.paint.FloatRect;
import app.epg.paint.ProgramItem;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.draratro.tvsideview.R;
import com.draratro.txp.data.epg.DateTimeUtils;

import java.util.Calendar;

public class DefaultLayoutInfo implements LayoutInfo {

    /**
     * Zoom bounds; applyZoom multiplies both by baseZoom, so zoom is kept between 1 and 4.
     */
    public final static float MIN_ZOOM = 1.0f;

    public final static float MAX_ZOOM = 4.0f;

    public final static float ITEM_MIN_WIDTH = 50.0f;

    /**
     * Handed out as the overscroll limit; negative, so content may be pulled past its start by
     * this amount.
     */
    public final static int MIN_OFFSET = -50;

    /**
     * Thirty minutes, the same span getRectForTimeRange gives each header cell.
     */
    public final static int DEFAULT_SLOT_MILLIS = 1800000;

    public final static int VISIBLE_DAY_COUNT = 2;

    public final static int SNAP_THRESHOLD = 10;

    public final static int MAX_CELL_COUNT = 100;

    public final static float INDICATOR_SIZE = 20.0f;

    // seconds of air time per pixel (a 30-minute block spans one timeline block width)
    public float baseScale;

    /**
     * Fixed multiplier for the zoom clamps and the scroll factor.
     */
    public final float baseZoom = 1;

    public float headerWidth;

    public float leftOffset;

    public float rowHeight;

    public float rowHeaderWidth;

    public float topOffset;

    public float bottomInset;

    /**
     * Horizontal multiplier on top of baseScale; vertical positions here are never multiplied by
     * it.
     */
    public float zoom = 1.0f;

    @Override
    public RectF getRectForItem(int rowIndex, long totalWidth, long itemWidth, long offset) {
        RectF result = new RectF();

        final float top = calculateRowTopFromIndex(rowIndex);
        // Long division drops sub-second parts before the float conversion.
        final float outLeft = (totalWidth - offset) / 1000L;
        final float wOut = itemWidth;

        result.top = top;
        //left
        result.left = calculateItemLeft(outLeft);
        //right
        result.right = calculateItemLeft(outLeft) + calculateItemWidth(wOut);
        // set bottom
        result.bottom = calculateRowBottomFromIndex(top);

        return result;
    }

    @Override
    public RectF getRectForTimeRange(long left, long offset) {
        RectF result = new RectF();
        final float top = 0;
        final float bottom = 0;
        float startOut = (left - offset) / 1000L;
        result.top = top;
        //left
        result.left = calculateItemLeft(startOut);
        //right
        result.right = calculateItemLeft(startOut) + calculateItemWidth(30 * 60);
        result.bottom = bottom + topOffset;
        return result;
    }

    @Override
    public boolean isVisible(ProgramItem item, FloatRect visibleRegion, float outWidth, float outHeight) {
        // Item bounds are fractions scaled by outWidth and outHeight; all four tests are strict,
        // so an item that only touches a region edge counts as not visible.
        return (item.left * outWidth + item.width * outWidth) > visibleRegion.getLeft() &&
               (item.left * outWidth) < visibleRegion.getRight() &&
               (item.top * outHeight + item.height * outHeight) > visibleRegion.getTop() &&
               (item.top * outHeight) < visibleRegion.getBottom();

    }

    @Override
    public boolean isPointInDay(PointF pointF, FloatRect visibleRegion, int offset, boolean includeBorders) {
        float visibleWidth = visibleRegion.getWidth() - headerWidth - leftOffset;
        float dayStart = offset * getDaySize().x;
        if (dayStart - visibleWidth < pointF.x && pointF.x < dayStart + getDaySize().x / 2) {
            return false;
        }
        if (dayStart + getDaySize().x / 2 < pointF.x && pointF.x < getDaySize().x * Math.min(8, offset + 1)) {
            return true;
        }
        return includeBorders;
    }

    @Override
    public boolean isOverlapping(float width, float height, ProgramItem item, FloatRect scroll) {
        final float visibleLeft = scroll.getLeft();
        final float visibleTop = scroll.getTop();
        // width and height are compared as the x and y of a point: x must lie strictly inside the
        // item's zoomed span shifted by the header insets and scroll left, and right of the header
        // columns.
        if (item.left * zoom + headerWidth + leftOffset - visibleLeft < width
                && width < (item.left + item.width) * zoom + headerWidth + leftOffset - visibleLeft
                && headerWidth + leftOffset < width) {
            // Vertical bounds use topOffset and scroll top but no zoom.
            if (item.top * 1 + topOffset - visibleTop < height
                    && height < (item.top + item.height) * 1 + topOffset - visibleTop) {
                return true;
            }
        }

        return false;
    }

    @Override
    public EPG_DAY_STATE getDayState(PointF pointF, FloatRect visibleRegion, int dayOffset) {
        float visibleWidth = visibleRegion.getWidth() - headerWidth - leftOffset;
        float dayStart = dayOffset * getDaySize().x;
        float dayEnd = (dayOffset + 1) * getDaySize().x;
        float pageStart = visibleRegion.getLeft() + visibleWidth;
        if (pointF.x + visibleWidth < dayStart && pageStart > dayStart) {
            return EPG_DAY_STATE.PREV_AT_END_EDGE;
        }
        if (pointF.x > dayEnd && visibleRegion.getLeft() < dayEnd) {
            return EPG_DAY_STATE.NEXT_AT_BEGIN_EDGE;
        }
        if (pointF.x < dayStart && visibleRegion.getLeft() > dayStart) {
            return EPG_DAY_STATE.PREV_AT_BEGIN_EDGE;
        }
        if ((pointF.x + visibleWidth) > dayEnd && visibleRegion.getLeft() + visibleWidth < dayEnd) {
            return EPG_DAY_STATE.NEXT_AT_END_EDGE;
        } else {
            return EPG_DAY_STATE.STAY;
        }
    }

    @Override
    public int getVisibleDayCount() {
        return VISIBLE_DAY_COUNT;
    }

    @Override
    public int getSnapThreshold() {
        return SNAP_THRESHOLD;
    }

    @Override
    public PointF getPointForTime(float hourInDay, float dayOffset, FloatRect scroll) {
        // Example: baseScale 15 gives delta 120; hour 2, dayOffset 0 and zoom 1 give offset 480,
        // and the returned x is headerWidth plus 480 minus leftOffset minus scroll left.
        float delta = 1800 / getPixelsPerHour();
        float offset = delta * (hourInDay + dayOffset / 60) * 2 * zoom;
        return new PointF(headerWidth + leftOffset + offset - scroll.getLeft() - leftOffset * 2, 0);
    }

    @Override
    public void applyZoom(float factor, PointF result) {
        // oldZoom is never 0, as zoom starts at 1 and the clamp keeps it at least 1, so the ratio
        // below is defined.
        final float oldZoom = zoom;
        zoom *= factor;
        if (zoom < baseZoom * MIN_ZOOM) {
            zoom = baseZoom * MIN_ZOOM;
        }
        if (zoom > baseZoom * MAX_ZOOM) {
            zoom = baseZoom * MAX_ZOOM;
        }
        // Relative change actually applied: zoom 3.5 with factor 2 clamps to 4, giving 4/3.5 − 1 ≈
        // 0.14; at a clamp with no change the value is 0.
        result.x = zoom / oldZoom - 1;
        result.y = 0;
    }

    @Override
    public void adjustForOffset(PointF pointF, FloatRect scroll) {
        // Converts a content x to a screen x in place; y is left alone.
        pointF.x -= scroll.getLeft();
    }

    @Override
    public float getMinItemWidth() {
        return ITEM_MIN_WIDTH;
    }

    @Override
    public float getScrollFactorBase() {
        // Scrolls at the base zoom; no scaling of its own.
        return baseZoom;
    }

    @Override
    public float getMinZoom() {
        return MIN_ZOOM;
    }

    public final float getRowTop(int firstRow) {
        // Includes topOffset, unlike calculateRowTopFromIndex, so this is the row top below the
        // time header.
        return firstRow * rowHeight * 1 + topOffset;
    }

    public final float getContentWidth() {
        // Eight day widths plus header insets; with baseScale 15 at zoom 1 that is 8 × 5760 =
        // 46,080 px plus insets.
        return 86400 / baseScale * zoom * 8 + headerWidth + leftOffset;
    }

    @Override
    public int getDayDurationMillis() {
        return 86400000;
    }

    @Override
    public int getRowIndexAt(FloatRect bottomEdge) {
        // The int cast truncates toward zero, so a bottom less than one row above topOffset also
        // yields 0.
        return (int) ((bottomEdge.getBottom() - topOffset) / (rowHeight * 1));
    }

    @Override
    public int getMaxCellCount() {
        return MAX_CELL_COUNT;
    }

    @Override
    public int getHourIndexAt(FloatRect scroll) {
        // Counted from content x 0; header insets are not subtracted here.
        return (int) (scroll.getLeft() / (3600 / baseScale * zoom));
    }

    @Override
    public float getHourWidth() {
        return 3600 / baseScale * zoom;
    }

    @Override
    public long getUtcHourMillis(long time, Calendar cal) {
        // The result depends on cal and the constant passed to DateTimeUtils; time is not read.
        return DateTimeUtils.utcHourTimeInMilis(cal, 4);
    }

    @Override
    public PointF getScrollOrigin(FloatRect scroll) {
        PointF result = new PointF();
        result.x = scroll.getLeft();
        result.y = 0;
        return result;
    }

    @Override
    public PointF getDaySize() {
        PointF result = new PointF();
        // 86,400 s divided by baseScale, times zoom; y stays 0 since days lie side by side
        // horizontally.
        result.x = 86400 / baseScale * zoom;
        result.y = 0;
        return result;
    }

    @Override
    public int getVerticalIndex(FloatRect scroll) {
        // Uses vertical scroll alone, without subtracting topOffset.
        return (int) (scroll.getTop() / (rowHeight * 1));
    }

    @Override
    public void initialize(Context context) {
        // baseScale is seconds per pixel: 1800 s over the dimension for one 30-minute block.
        baseScale = 1800 / context.getResources().getDimension(R.dimen.default_layout_info_dimen2);
        rowHeight = context.getResources().getDimension(R.dimen.default_layout_info_dimen1);
        // leftOffset is the sum of two dimensions.
        leftOffset = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen8) + context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen7);
        headerWidth = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen2);
        topOffset = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen14);
        bottomInset = context.getResources().getDimension(R.dimen.timeline_block_renderer_dimen13);
        rowHeaderWidth = context.getResources().getDimension(R.dimen.default_layout_info_dimen3);
    }

    @Override
    public float getIndicatorSize() {
        return INDICATOR_SIZE;
    }

    /**
     * Content-relative top, without topOffset.
     */
    private float calculateRowTopFromIndex(float indexRow) {
        return rowHeight * indexRow;
    }

    private float calculateRowBottomFromIndex(float top) {
        return top + rowHeight;
    }

    /**
     * Seconds to pixels at zoom 1; the width helper below does the same division.
     */
    private float calculateItemLeft(float outputLeft) {
        return outputLeft / baseScale;
    }

    private float calculateItemWidth(float width) {
        return width / baseScale;
    }

    @Override
    public float getLeftOffset() {
        return leftOffset;
    }

    @Override
    public PointF getPreviousDayOffset() {
        PointF result = new PointF();
        // Negative day width, so adding it to a scroll position moves back one day.
        result.x = -86400 / baseScale * zoom;
        result.y = 0;
        return result;
    }

    @Override
    public int getDayScrollDelta(PointF pointF, FloatRect visibleRegion, int offset) {
        // day switches at 20:00 of each day
        float mayend = 72000 / baseScale * zoom;
        float epgWidth = 86400 / baseScale * zoom;
        // Day changes are measured at the 20:00 mark: mayStart is that mark in day offset, mayEnd
        // the same mark one day earlier.
        float mayStart = offset * epgWidth + mayend;
        float mayEnd = (offset - 1) * epgWidth + mayend;
        // Forward crossing: returns whole days past the mark plus one. Example: baseScale 15, zoom
        // 1, offset 0 put the mark at 4800; x 6000 gives 1200/5760, truncated to 0, so 1.
        if (pointF.x > mayStart && visibleRegion.getLeft() < mayStart) {
            return (int) ((pointF.x - mayStart) / epgWidth) + 1;
        }
        // Backward crossing: the quotient is negative and truncates toward zero before one is
        // subtracted, so a point less than a day past gives −1.
        if (pointF.x < mayEnd && visibleRegion.getLeft() > mayEnd) {
            return (int) ((pointF.x - mayEnd) / epgWidth) - 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isItemVisible(float width, float height, Channel2 item, FloatRect scroll) {
        float top = scroll.getTop();
        //check left
        float positionX = (item.x);
        float positionX2 = (item.x + item.width);
        if (positionX < width && width < positionX2) {
            float positionY = item.y * 1 + topOffset - top;
            float positionY2 = item.y * 1 + item.height * 1 + topOffset - top;
            //check top and bottom
            return positionY < height && height < positionY2;
        } else {
            return false;
        }
    }

    @Override
    public int getOverscrollLimit() {
        return MIN_OFFSET;
    }

    @Override
    public int getSlotDurationMillis() {
        return DEFAULT_SLOT_MILLIS;
    }

    @Override
    public Rect getHeaderRect(FloatRect scroll) {
        // Band rowHeaderWidth wide, right of leftOffset plus headerWidth, full scroll height; the
        // int casts truncate.
        return new Rect((int) (leftOffset + headerWidth),
                        0,
                        (int) (leftOffset + headerWidth + rowHeaderWidth),
                        (int) scroll.getHeight());
    }

    @Override
    public RectF getRowHeaderRect(int rowIndex) {
        RectF result = new RectF();

        // Spans the leftOffset column right of headerWidth; the top has no topOffset added.
        final float top = calculateRowTopFromIndex(rowIndex);

        result.top = top;
        //left
        result.left = headerWidth;
        //right
        result.right = headerWidth + leftOffset;
        // set bottom
        result.bottom = calculateRowBottomFromIndex(top);

        return result;
    }

    @Override
    public RectF getCornerRect() {
        // Top-left block covering both header columns and the time header plus bottomInset.
        return new RectF(0, 0, headerWidth + leftOffset, topOffset + bottomInset);
    }

    @Override
    public float getPixelsPerHour() {
        return baseScale;
    }

    @Override
    public float getZoomLevel() {
        return zoom;
    }

    @Override
    public float getRowHeight() {
        return rowHeight;
    }

    @Override
    public PointF getPointForRow(int y) {
        // x is the full content width, y the row top including topOffset.
        return new PointF(getContentWidth(), getRowTop(y));
    }

    @Override
    public boolean isOnBoundary(PointF touch) {
        // Never reports a boundary.
        return false;
    }

    @Override
    public int getLastVisibleIndex(FloatRect left) {
        // Hour column under the right edge of the given rect, after removing the header insets;
        // the cast truncates.
        final float offset = leftOffset + headerWidth;
        final float width = 3600 / baseScale * zoom;
        return (int) ((left.getRight() - offset) / width);
    }
}
