/*
 * Decides at primary up whether the gesture was a flick. Moves feed a VelocityTracker and set a
 * flag once a single finger has moved beyond the tap radius; at up, the velocity is computed in
 * pixels per second, capped at MAX_FLICK_VELOCITY, and the result is true when the flag is set and
 * either axis reaches getVFlick. The tracker is recycled at up and whenever a second pointer goes
 * down or up, so multi-touch throws away the movement history.
 */
package com.draratro.stdui.UXGestureDetector;

import android.view.MotionEvent;
import android.view.VelocityTracker;

class FlickDetector extends AbstractGestureDetector {
    private VelocityTracker mVelocityTracker = null;
    private int mVelocityX = 0;
    private int mVelocityY = 0;
    private boolean mIsFlickEnabled = false;

    public FlickDetector(UXGestureDetector gestureDetector) {
        super(gestureDetector);
    }

    public int getVelocityX(int pointerIndex) {
        if (pointerIndex == Constants.PRIMARY_POINTER_INDEX) {
            return mVelocityX;
        } else {
            return 0;
        }
    }

    public int getVelocityY(int pointerIndex) {
        if (pointerIndex == Constants.PRIMARY_POINTER_INDEX) {
            return mVelocityY;
        } else {
            return 0;
        }
    }

    @Override
    public boolean postPrimaryPointerDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean postPrimaryPointerUp(MotionEvent event) {
        // An up with no earlier move gets a fresh tracker that holds only this event.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        mVelocityTracker.computeCurrentVelocity(Constants.FLICK_CALCULATE_UNIT, Constants.MAX_FLICK_VELOCITY);
        // getPointerId turns index 0 into the pointer id that getXVelocity and getYVelocity
        // expect.
        mVelocityX = Math.round(mVelocityTracker.getXVelocity(event.getPointerId(Constants.PRIMARY_POINTER_INDEX)));
        mVelocityY = Math.round(mVelocityTracker.getYVelocity(event.getPointerId(Constants.PRIMARY_POINTER_INDEX)));
        int vFlick = mParentGestureDetector.getThreshold().getVFlick();
        boolean result = false;

        // Absolute values let both directions count: with vFlick 500, a velocity of (-600, 20)
        // passes on the x axis.
        if ((Math.abs(mVelocityX) >= vFlick) || (Math.abs(mVelocityY) >= vFlick)) {
            if (mIsFlickEnabled) {
                result = true;
            }
        }
        // The tracker goes back to the pool, and the field is cleared so the next gesture obtains
        // a new, empty one.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mIsFlickEnabled = false;

        return result;
    }

    @Override
    public boolean postSecondaryPointerDown(MotionEvent event) {
        // Discarding the history keeps movement from before the second finger landed out of a
        // later velocity.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }

        return false;
    }

    @Override
    public boolean postSecondaryPointerUp(MotionEvent event) {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        return false;
    }

    @Override
    public boolean postMove(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);
        int x1 = Math.round(event.getX());
        int y1 = Math.round(event.getY());

        // Only single-pointer moves can enable a flick, although multi-pointer moves are still
        // added to the tracker.
        if (event.getPointerCount() == Constants.POINTER_COUNT_1) {
            int distanceX = x1 - mDownX1;
            int distanceY = y1 - mDownY1;
            int distanceSquared = ((distanceX * distanceX) + (distanceY * distanceY));

            if (distanceSquared > mParentGestureDetector.getThreshold().getDTapSquared()) {
                mIsFlickEnabled = true;
            }
        }

        return false;
    }



} /* class FlickDetector */
