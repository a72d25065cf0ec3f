/*
 * Precomputes a trail of points from the canvas center toward one five-way direction, or across
 * the full height for an extended vertical locus, and tracks a finished flag. The constructors
 * fill the list through computeX and computeY; callers then reveal points with showPoint, read
 * them with getPoint and poll hasVisiblePoints, while reset and markFinished toggle the flag. The
 * list is usable only until clear, which leaves it null.
 */
package com.draratro.tvsideview.functions.remote.simple;

import java.util.ArrayList;
import java.util.List;

public class SimpleLocus {
    /**
     * Pixels trimmed from the shorter canvas side before the locus length is derived; half of it
     * (integer 15) pads both ends of an extended vertical locus.
     */
    public static final int MARGIN = 30;
    public static final int POINT_COUNT = 20;
    public static final int EXTENDED_POINT_COUNT = 40;
    public boolean visible;
    public List<SimpleLocusPoint> points = new ArrayList<SimpleLocusPoint>();
    public final FiveWayConfig.FiveWay direction;
    public boolean finished;
    public boolean extended;

    public SimpleLocus(FiveWayConfig.FiveWay direction, int canvasWidth, int canvasHeight) {
        this.direction = direction;
        this.finished = false;

        for (int index = 0; index < POINT_COUNT; index++) {
            points.add(new SimpleLocusPoint(computeX(direction, index, canvasWidth, canvasHeight), computeY(direction, index, canvasWidth, canvasHeight)));
        }
    }

    /**
     * Always creates forty points whatever the flag says; extended is assigned before the loop
     * because computeY reads the field, so moving that line would give the short, center-based
     * layout.
     */
    public SimpleLocus(FiveWayConfig.FiveWay direction, int canvasWidth, int canvasHeight, boolean extended) {
        this.direction = direction;
        this.finished = false;
        this.extended = extended;

        for (int index = 0; index < EXTENDED_POINT_COUNT; index++) {
            points.add(new SimpleLocusPoint(computeX(direction, index, canvasWidth, canvasHeight), computeY(direction, index, canvasWidth, canvasHeight)));
        }
    }

    public void reset() {
        finished = false;
    }

    public void clear() {
        if (points != null) {
            points.clear();
            points = null;
        }
    }

    public FiveWayConfig.FiveWay getDirection() {
        return direction;
    }

    public synchronized SimpleLocusPoint getPoint(int index) {
        // The bound comes from the extended flag rather than the list size, so an index outside it
        // returns null instead of throwing.
        int length = extended ? EXTENDED_POINT_COUNT : POINT_COUNT;
        if (index >= 0 && index < length) {
            return points.get(index);
        }
        return null;
    }

    /**
     * The half-length is integer-divided before widening to float: for 1080x1920, (1080-30)/2 =
     * 525, so LEFT index 19 gives 540 - 525 = 15 and RIGHT gives 1065.
     */
    public final float computeX(FiveWayConfig.FiveWay fw, int index, int w, int h) {
        float factor = (Math.min(w, h) - MARGIN) / 2;
        switch (fw) {
            case LEFT:
                return w / 2 - factor * index / (POINT_COUNT - 1);
            case RIGHT:
                return w / 2 + factor * index / (POINT_COUNT - 1);
            case UP:
            case DOWN:
            default:
                return w / 2;
        }
    }

    public final float computeY(FiveWayConfig.FiveWay fw, int index, int w, int h) {
        int size = Math.min(w, h) - MARGIN;
        float factor = size / 2;
        switch (fw) {
            case UP:
                // Extended loci run across the whole height instead of starting at the center
                if (extended) {
                    // For h = 1920 and size = 1050, index 0 sits at 1905 near the bottom edge and
                    // index 39 at 855, in even steps of about 26.9 pixels.
                    return h - MARGIN / 2 - (float) size * index / (EXTENDED_POINT_COUNT - 1);
                } else {
                    return h / 2 - factor * index / (POINT_COUNT - 1);
                }
            case DOWN:
                if (extended) {
                    return MARGIN / 2 + (float) size * index / (EXTENDED_POINT_COUNT - 1);
                } else {
                    return h / 2 + factor * index / (POINT_COUNT - 1);
                }
            case LEFT:
            case RIGHT:
            default:
                return h / 2;
        }
    }

    public synchronized boolean hasVisiblePoints() {
        for (SimpleLocusPoint point : points) {
            if (point.getAlpha() > SimpleLocusPoint.MIN_ALPHA) {
                return true;
            }
        }
        return false;
    }

    public boolean isExtended() {
        return extended;
    }

    public boolean isFinished() {
        return finished;
    }

    public synchronized void showPoint(int index) {
        SimpleLocusPoint point = points.get(index);
        point.setAlpha(SimpleLocusPoint.MAX_ALPHA);
    }

    public void markFinished() {
        finished = true;
    }

}
