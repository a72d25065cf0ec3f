/*
 * Base class for the single-gesture recognisers: isHandled masks the action of each MotionEvent,
 * records where the first and second pointers went down, and passes the event to one of five
 * abstract hooks, whose return value becomes the result. Each detector keeps its own down
 * coordinates, so several detectors fed the same event stream do not disturb each other.
 * Subclasses read their thresholds from the parent UXGestureDetector passed in at construction.
 */
package com.draratro.stdui.UXGestureDetector;

import android.view.MotionEvent;

abstract class AbstractGestureDetector {
    protected UXGestureDetector mParentGestureDetector;

// In order to avoid inconsistent with multi-touch gesture, touch tracking records should be held separately.
// So we make detector hold each touch information.
    protected int mDownX1 = 0;
    protected int mDownY1 = 0;
    protected int mDownX2 = 0;
    protected int mDownY2 = 0;

    public AbstractGestureDetector(UXGestureDetector gestureDetector) {
        mParentGestureDetector = gestureDetector;
    }

    public boolean isHandled(MotionEvent event) {
        boolean result = false;

        // Masking strips the pointer-index bits, so pointer down and up events match for any
        // pointer; other actions such as cancel fall through and return false without calling a
        // hook.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Coordinates are stored before the hook runs, so the subclass sees the current down
            // position.
            mDownX1 = Math.round(event.getX(0));
            mDownY1 = Math.round(event.getY(0));
            result = postPrimaryPointerDown(event);
            break;

        case MotionEvent.ACTION_UP:
            result = postPrimaryPointerUp(event);
            break;

        case MotionEvent.ACTION_MOVE:
            result = postMove(event);
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            // Always reads pointer index 1, the second pointer in the event.
            mDownX2 = Math.round(event.getX(1));
            mDownY2 = Math.round(event.getY(1));
            result = postSecondaryPointerDown(event);
            break;

        case MotionEvent.ACTION_POINTER_UP:
            result = postSecondaryPointerUp(event);
            break;
        }

        return result;
    }

    public boolean isMovedOverThreshold(int x, int y, int threshold, int pointerIndex) {
        int downX = 0;
        int downY = 0;

        if (pointerIndex == Constants.PRIMARY_POINTER_INDEX) {
            downX = mDownX1;
            downY = mDownY1;
        } else if (pointerIndex == Constants.SECONDARY_POINTER_INDEX) {
            downX = mDownX2;
            downY = mDownY2;
        } else {
            return false;
        }

        // threshold must be given as a squared distance: a move of (3, 4) from the down point
        // gives 25, which meets a threshold of 25; any pointer index other than the two known ones
        // returns false.
        int distanceX = x - downX;
        int distanceY = y - downY;
        int distanceSquared = ((distanceX * distanceX) + (distanceY * distanceY));

        if (distanceSquared >= threshold) {
            return true;
        } else {
            return false;
        }
    }

    public abstract boolean postPrimaryPointerDown(MotionEvent event);
    public abstract boolean postPrimaryPointerUp(MotionEvent event);
    public abstract boolean postSecondaryPointerDown(MotionEvent event);
    public abstract boolean postSecondaryPointerUp(MotionEvent event);
    public abstract boolean postMove(MotionEvent event);
} /* abstract class AbstractGestureDetector */
