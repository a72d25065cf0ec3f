package com.draratro.stdui.UXGestureDetector;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * This class is a sub-class of AbstractGestureDector, and detects whether there was a line stroke or not.<br>
 */
class LineStrokeDetector extends AbstractGestureDetector {
    /**
     * Indicates whether this event is the line stroke.
     */
    protected boolean mIsLineStrokeEnabled = false;

    /**
     * Indicates whether this event is the not line stroke.
     */
    protected boolean mIsLineStrokeDisabled = false;

    /**
     * Indicates the stroke direction of the first pointer.
     */
    protected int mStrokeDirection1 = 0;

    /**
     * Indicates the stroke direction of the second pointer.
     */
    protected int mStrokeDirection2 = 0;

    /**
     * the constructor of this class
     * @param gestureDetector the gestureDetector which holds this object.
     */
    public LineStrokeDetector(UXGestureDetector gestureDetector) {
        super(gestureDetector);
    }

    /**
     * @return the direction of stroke.
     */
    public int getStrokeDirection() {
        // Direction codes: 0 none, 1 down, 2 up, 3 left, 4 right. Only the first pointer's
        // direction is returned.
        return mStrokeDirection1;
    }

    /**
     * Calculate and set stroke direction.
     * @param x X coordinate of event.
     * @param y Y coordinate of event.
     * @param pointerIndex index of pointer.
     * @return true when the movement was a line stroke, or false.
     */
    public boolean isMovedOverDStroke(int x, int y, int pointerIndex) {
        boolean result = false;
        int downX = 0, downY = 0;
        int direction = 0;

        // Any other pointer index measures from (0, 0) and stores no direction.
        if (pointerIndex == 0) {
            downX = mDownX1;
            downY = mDownY1;
        } else if (pointerIndex == 1) {
            downX = mDownX2;
            downY = mDownY2;
        }

        int dStrokeSquared = mParentGestureDetector.getThreshold().getDStrokeSquared();
        // Once disabled, every call returns false until postPrimaryPointerUp clears the flag. A
        // stroke that had qualified and then fails a later check is disabled for the rest of the
        // gesture.
        if (mIsLineStrokeDisabled == true
                || (isMovedOverThreshold(x, y, dStrokeSquared, pointerIndex) == false)) {
            if (mIsLineStrokeEnabled == true) {
                mIsLineStrokeDisabled = true;
            }
            return false;
        }

        //calculate stroke direction.
        Point downPoint = new Point(x - downX, y - downY);
        // The angle is taken against the +x axis. Screen y grows downward, so +PI/2 is down.
        float angle = CalculateUtil.calculateAngle(downPoint, new Point(1, 0));

        float rStroke = mParentGestureDetector.getThreshold().getRStroke();

        // Each band spans rStroke on either side of an axis. With the default 45 degrees the four
        // bands meet and cover every angle; a smaller value leaves diagonal gaps where direction
        // stays 0 and the result is false. The left band straddles +-PI, so it is tested with OR
        // rather than AND.
        if ((angle >= (-rStroke))
                && (angle <= rStroke)) {
            direction = 4; // right
            result = true;
        } else if ((angle >= (-rStroke + (float)Math.PI/2))
                && (angle <= (rStroke + (float)Math.PI/2))) {
            direction = 1; // down
            result = true;
        } else if ((angle >= (-rStroke + Math.PI))
                || (angle <= (rStroke - Math.PI))) {
            direction = 3; // left
            result = true;
        } else if ((angle >= (-rStroke - (float)Math.PI/2))
                && (angle <= (rStroke - (float)Math.PI/2))) {
            direction = 2; // up
            result = true;
        }

        // The direction is stored even when no band matched, so a diagonal move resets it to 0.
        if (pointerIndex == 0) {
            mStrokeDirection1 = direction;
        } else if (pointerIndex == 1) {
            mStrokeDirection2 = direction;
        }

        return result;
    }

    /**
     * @param event MotionEvent object.
     * @return true whether this event was a line stroke.
     */
    @Override
    public boolean postMove(MotionEvent event) {
        if (event.getPointerCount() != 1) {
            return false;
        }

        if (isMovedOverDStroke(Math.round(event.getX()), Math.round(event.getY()), 0) == true) {
            // When handled on move, the stroke is reported once and then disabled, so later moves
            // in the same gesture report nothing.
            if (mParentGestureDetector.isLineStrokeHandledOnUpTiming() == false) {
                mIsLineStrokeDisabled = true;
                return true;
            } else {
                // Otherwise it is only marked here; postPrimaryPointerUp reports it, and a later
                // failing move clears the mark.
                mIsLineStrokeEnabled = true;
            }
        } else {
            mIsLineStrokeEnabled = false;
        }
        return false;
    }

    /**
     * resets the stroke direction of the first pointer.
     * @param event MotionEvent object.
     * @return false.
     */
    @Override
    public boolean postPrimaryPointerDown(MotionEvent event) {
        mStrokeDirection1 = 0;
        return false;
    }

    /**
     * @param event MotionEvent object.
     * @return true when the event was a line stroke.
     */
    @Override
    public boolean postPrimaryPointerUp(MotionEvent event) {
        boolean result = false;

        if (mParentGestureDetector.isLineStrokeHandledOnUpTiming()
                && mIsLineStrokeEnabled
                && (mIsLineStrokeDisabled == false)) {
            result = true;
        }
        // Both flags are cleared on every primary up so the next gesture starts fresh.
        mIsLineStrokeEnabled = false;
        mIsLineStrokeDisabled = false;
        return result;
    }

    /**
     * @param event MotionEvent object.
     * @return false.
     */
    @Override
    public boolean postSecondaryPointerDown(MotionEvent event) {
        // A second finger cancels the one-finger stroke until the primary pointer lifts.
        mIsLineStrokeDisabled = true;

        mStrokeDirection2 = 0;
        return false;
    }

    /**
     * This method does not work.
     * @param event MotionEvent object.
     * @return false.
     */
    @Override
    public boolean postSecondaryPointerUp(MotionEvent event) {
        return false;
    }
}
