/*
 * Defines the geometry an EpgGridPresenter relies on to place channels, programs, time headers and
 * day edges; DefaultLayoutInfo is one implementation. Implementations are created empty and must
 * get initialize before any geometry call, as both surface views do right after construction.
 * Positions are pixels in scrollable content space, and FloatRect arguments carry the current
 * scroll or visible region.
 */
package com.draratro.tvsideview.functions.epg.view;

import app.epg.paint.Channel2;
import app.epg.paint.FloatRect;
import app.epg.paint.ProgramItem;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Calendar;

public interface LayoutInfo {

    /**
     * Result of getDayState: STAY means no day edge was crossed; the others name which
     * neighbouring day, next or previous, and which of its edges the point crossed.
     */
    public static enum EPG_DAY_STATE {
        STAY,
        NEXT_AT_BEGIN_EDGE,
        NEXT_AT_END_EDGE,
        PREV_AT_BEGIN_EDGE,
        PREV_AT_END_EDGE;
    }

    int getMaxCellCount();

    PointF getScrollOrigin(FloatRect scroll);

    PointF getDaySize();

    int getVisibleDayCount();

    long getUtcHourMillis(long time, Calendar cal);

    boolean isPointInDay(PointF pointF, FloatRect visibleRegion, int offset, boolean includeBorders);

    int getLastVisibleIndex(FloatRect left);

    float getMinItemWidth();

    float getPixelsPerHour();

    int getDayDurationMillis();

    int getSnapThreshold();

    float getHourWidth();

    /**
     * DefaultLayoutInfo divides hourFraction by 60 before adding it to hour, treating it as
     * minutes.
     */
    PointF getPointForTime(float hour, float hourFraction, FloatRect scroll);

    PointF getPreviousDayOffset();

    int getDayScrollDelta(PointF pointF, FloatRect visibleRegion, int offset);

    int getHourIndexAt(FloatRect scroll);

    /**
     * Writes the relative zoom change into result.x and 0 into result.y.
     */
    void applyZoom(float factor, PointF result);

    EPG_DAY_STATE getDayState(PointF touchPoint, FloatRect visibleRegion, int dayOffset);

    void adjustForOffset(PointF pointF, FloatRect scroll);

    boolean isOverlapping(float width, float height, ProgramItem item, FloatRect scroll);

    int getRowIndexAt(FloatRect bottomEdge);

    float getRowHeight();

    PointF getPointForRow(int y);

    boolean isItemVisible(float width, float height, Channel2 item, FloatRect scroll);

    int getVerticalIndex(FloatRect scroll);

    RectF getCornerRect();

    RectF getRowHeaderRect(int rowIndex);

    Rect getHeaderRect(FloatRect scroll);

    float getLeftOffset();

    boolean isVisible(ProgramItem item, FloatRect scroll, float width, float height);

    /**
     * DefaultLayoutInfo subtracts the second argument from the first as a base time and fixes the
     * width at 30 minutes.
     */
    RectF getRectForTimeRange(long timeStart, long timeEnd);

    /**
     * In DefaultLayoutInfo the second minus fourth argument gives start milliseconds, and the
     * third is a duration in seconds.
     */
    RectF getRectForItem(int index, long start, long end, long baseTime);

    float getZoomLevel();

    boolean isOnBoundary(PointF pointF);

    float getIndicatorSize();

    float getMinZoom();

    /**
     * Base the scroll speed is scaled from.
     */
    float getScrollFactorBase();

    /**
     * Must run before any geometry method, since it supplies the scale and insets.
     */
    public void initialize(Context context);

    public int getSlotDurationMillis();

    public int getOverscrollLimit();
}
