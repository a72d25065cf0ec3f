/*
 * Tracks a one-finger drag. Once the primary pointer has moved beyond the tap radius from its down
 * point, each single-pointer move returns true and stores the step since the previous move as last
 * minus current, so the delta is positive when the finger moves left or up. Two-finger moves only
 * refresh the last positions, so a drag can resume smoothly after one finger lifts. Any pointer up
 * clears the drag state, and the tap radius must be crossed again.
 */
package com.draratro.stdui.UXGestureDetector;

import android.view.MotionEvent;

class DragDetector extends AbstractGestureDetector {
    protected int mLastX1 = 0;
    protected int mLastY1 = 0;
    protected int mLastX2 = 0;
    protected int mLastY2 = 0;
    protected int mDeltaX1 = 0;
    protected int mDeltaY1 = 0;
    private boolean mIsDragEnabled = false;

    public DragDetector(UXGestureDetector gestureDetector) {
        super(gestureDetector);
    }

    /**
     * Only the primary pointer has a delta; every other index gives 0.
     */
    public int getDeltaX(int pointerIndex) {

        if (pointerIndex == Constants.PRIMARY_POINTER_INDEX) {
            return mDeltaX1;
        } else {
            return 0;
        }
    }

    public int getDeltaY(int pointerIndex) {

        if (pointerIndex == Constants.PRIMARY_POINTER_INDEX) {
            return mDeltaY1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean postPrimaryPointerDown(MotionEvent event) {
        // The base class has already stored the down point, so the first step is measured from
        // there.
        mLastX1 = mDownX1;
        mLastY1 = mDownY1;
        return false;
    }

    @Override
    public boolean postPrimaryPointerUp(MotionEvent event) {
        mIsDragEnabled = false;
        return false;
    }

    @Override
    public boolean postSecondaryPointerDown(MotionEvent event) {

        // Refreshes the primary pointer's last position as the second finger lands.
        mLastX1 = Math.round(event.getX());
        mLastY1 = Math.round(event.getY());
        mLastX2 = mDownX2;
        mLastY2 = mDownY2;

        return false;
    }

    @Override
    public boolean postSecondaryPointerUp(MotionEvent event) {

        //Swap the pointer records, if the primary pointer is released.
        if (((event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >>> MotionEvent.ACTION_POINTER_ID_SHIFT) == Constants.PRIMARY_POINTER_INDEX) {
            mLastX1 = Math.round(event.getX(Constants.SECONDARY_POINTER_INDEX));
            mLastY1 = Math.round(event.getY(Constants.SECONDARY_POINTER_INDEX));
            mLastX2 = Math.round(event.getX(Constants.PRIMARY_POINTER_INDEX));
            mLastY2 = Math.round(event.getY(Constants.PRIMARY_POINTER_INDEX));
            mDownX1 = mDownX2;
            mDownY1 = mDownY2;
        }

        // After multi-touch, a drag must cross the tap radius again before it reports.
        mIsDragEnabled = false;
        return false;
    }

    @Override
    public boolean postMove(MotionEvent event) {
        int x1 = Math.round(event.getX());
        int y1 = Math.round(event.getY());

        //2-touch operation only updates the records.
        if (event.getPointerCount() == Constants.POINTER_COUNT_2) {
        // Event with pointer data cannot be retrieved from UXGestureEventListener. So update the records here.
            mLastX1 = x1;
            mLastY1 = y1;
            // Index 1 is read directly because this branch runs only when exactly two pointers are
            // down.
            mLastX2 = Math.round(event.getX(Constants.SECONDARY_POINTER_INDEX));
            mLastY2 = Math.round(event.getY(Constants.SECONDARY_POINTER_INDEX));

            return false;
        }

        if (event.getPointerCount() != Constants.POINTER_COUNT_1) {
            return false;
        }

        if (mIsDragEnabled == false) {
            int distanceX = x1 - mDownX1;
            int distanceY = y1 - mDownY1;
            int distanceSquared = ((distanceX * distanceX) + (distanceY * distanceY));

            // For example, with a squared tap distance of 64, a move of (6,6) gives 72 and starts
            // the drag.
            if (distanceSquared > mParentGestureDetector.getThreshold().getDTapSquared()) {
                mIsDragEnabled = true;
            } else {
                // Below the threshold the last position still follows the finger, so the first
                // drag delta is only the step since the previous move, not the whole distance from
                // the down point.
                mLastX1 = x1;
                mLastY1 = y1;
                return false;
            }
        }

        boolean result = true;
        // For example, a last position of (100,200) and a current one of (90,205) give a delta of
        // (10,-5).
        mDeltaX1 = mLastX1 - x1;
        mDeltaY1 = mLastY1 - y1;

        // keep the current touch information for next call.
        mLastX1 = x1;
        mLastY1 = y1;

        return result;
    }

} /* class DragDetector */
