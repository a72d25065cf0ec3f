package com.draratro.stdui.UXGestureDetector;

import android.view.MotionEvent;

/**
 * This class is a sub-class of LineStrokeDetector, and detects Two-finger Line Strokes.
 */
class TwoFingerLineStrokeDetector extends LineStrokeDetector{

    /**
     * the constructor of this class
     * @param gestureDetector the gestureDetector which holds this object.
     */
    public TwoFingerLineStrokeDetector(UXGestureDetector gestureDetector) {
        super(gestureDetector);
    }

    /**
     * @param event MotionEvent object.
     * @return true when this event was a two finger line stroke.
     */
    @Override
    public boolean postMove(MotionEvent event) {
        if (event.getPointerCount() != 2) {
            return false;
        }
        boolean result = false;

        int x1 = Math.round(event.getX(0));
        int y1 = Math.round(event.getY(0));
        int x2 = Math.round(event.getX(1));
        int y2 = Math.round(event.getY(1));

        if (event.getPointerCount() == 2) {
            // Both pointers must pass DStroke and land in a band. If pointer 0 fails, pointer 1 is
            // not evaluated and keeps its old direction.
            if ((isMovedOverDStroke(x1, y1, 0) == true) && (isMovedOverDStroke(x2, y2, 1) == true)) {
                // Both directions are nonzero here, since a move outside every band returns false.
                if (mStrokeDirection1 == mStrokeDirection2) {

                    // When handled on up, the inherited postPrimaryPointerUp reports the stroke
                    // and clears the flags.
                    if (mParentGestureDetector.isLineStrokeHandledOnUpTiming() == false) {
                        mIsLineStrokeDisabled = true;
                        return true;
                    } else {
                        mIsLineStrokeEnabled = true;
                    }
                } else {
                    mIsLineStrokeEnabled = false;
                }
            } else {
                mIsLineStrokeEnabled = false;
            }
        }
        return result;
    }

    /**
     * this method does not work.
     * @param event MotionEvent object.
     * @return false.
     */
    @Override
    public boolean postPrimaryPointerDown(MotionEvent event) {
        // Unlike the parent, this leaves mStrokeDirection1 unchanged on a new primary down.
        return false;
    }

    /**
     * resets the stroke direction of the second pointer.
     * @param event MotionEvent object.
     * @return false;
     */
    @Override
    public boolean postSecondaryPointerDown(MotionEvent event) {
        // Unlike the parent, a second finger does not disable the stroke here, so a two-finger
        // stroke can proceed.
        mStrokeDirection2 = 0;
        return false;
    }
}
