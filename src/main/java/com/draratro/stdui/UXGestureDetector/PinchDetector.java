/*
 * Recognises a two-finger pinch and reports how much the finger spacing changed between moves. The
 * first two-pointer moves classify the gesture against the down points held in the parent class.
 * Once one finger leaves the two-finger-tap radius, the gesture is either locked in as a pinch or
 * ruled out. After a pinch is locked in, each later move updates the scale and returns true, so
 * callers read getScale after a true result. Lifting either pointer clears both flags, so the next
 * contact is classified from scratch.
 */
package com.draratro.stdui.UXGestureDetector;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * This class is a sub-class of AbstractGestureDector, and detects pinch operation.<br>
 */
class PinchDetector extends AbstractGestureDetector {
    /**
     * Squared finger distance at the previous pinch move, used as the baseline for the next scale
     * ratio.
     */
    private int mLastDistanceSqured = 0;

    /**
     * Set once classification has finished, whether or not the result was a pinch.
     */
    private boolean mIsTwoFingerTapDisabled = false;

    private boolean mIsPinchEnabled = false;

    /**
     * Ratio of the current finger distance to the previous one, so values above 1 mean the fingers
     * spread apart.
     */
    private float mScale = 0.0f;

    /**
     * the constructor of this class
     * @param gestureDetector the gestureDetector which holds this object.
     */
    public PinchDetector(UXGestureDetector gestureDetector) {
        super(gestureDetector);
    }

    /**
     * @return the scale of pinch.
     */
    public float getScale() {
        return mScale;
    }

    /**
     * @param event MotionEvent object.
     * @return true when the event was a pinch.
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

        if (event.getPointerCount() != 2) {
            return false;
        }

        // Once either flag is set, no further classification happens; a scale is only produced
        // when the gesture was classified as a pinch.
        if ((mIsPinchEnabled && mIsTwoFingerTapDisabled)
                || (mIsPinchEnabled || mIsTwoFingerTapDisabled)) {
            if (mIsPinchEnabled && mIsTwoFingerTapDisabled) {
                int w = x2 - x1;
                int h = y2 - y1;
                int currentDistanceSqured = (w * w) + (h * h);
                // Taking the square root of the ratio of squared distances gives the ratio of
                // distances, for example 12100 over 10000 gives 1.1.
                mScale = (float)Math.sqrt((double)currentDistanceSqured / (double)mLastDistanceSqured);

                mLastDistanceSqured = currentDistanceSqured;
                result = true;
            }
        } else {
            int dx1 = x1 - mDownX1;
            int dy1 = y1 - mDownY1;
            int dx2 = x2 - mDownX2;
            int dy2 = y2 - mDownY2;
            int dSquared1 = (dx1 * dx1) + (dy1 * dy1);
            int dSquared2 = (dx2 * dx2) + (dy2 * dy2);
            int dTwoFingerTap = mParentGestureDetector.getThreshold().getDTwoFingerTapSquared();

            // While both fingers stay inside the tap radius, the gesture is left undecided and
            // later moves try again.
            if ((dSquared1 < dTwoFingerTap) && (dSquared2 < dTwoFingerTap)) {
                return false;
            }

            // With simultaneous listening, the pinch starts at once and records the baseline
            // distance, but this move reports no scale.
            if (mParentGestureDetector.isGestureListenedSimultaneously()) {
                mIsTwoFingerTapDisabled = true;
                mIsPinchEnabled = true;
                int w = x2 - x1;
                int h = y2 - y1;
                mLastDistanceSqured = (w * w) + (h * h);
            } else {
                Point down1 = new Point(dx1, dy1);
                Point down2 = new Point(dx2, dy2);
                float angle1 = CalculateUtil.calculateAngle(down1, new Point(1, 0));
                float angle2 = CalculateUtil.calculateAngle(down2, new Point(1, 0));
                float rTwoFingerDrag = mParentGestureDetector.getThreshold().getRTwoFingerDrag();

                // Fingers moving in nearly the same direction are treated as a drag, and pinch
                // stays off until a pointer lifts.
                if (Math.abs(angle1 - angle2) <= rTwoFingerDrag) {
                    mIsTwoFingerTapDisabled = true;
                    return result;
                }

                Point distVec = new Point(mDownX1 - mDownX2, mDownY1 - mDownY2);
                Point moveVec;

                // The finger that passed the tap radius supplies the movement vector, and the
                // first finger is used when both passed.
                if (dSquared1 >= dTwoFingerTap) {
                    moveVec = new Point(x1 - mDownX1, y1 - mDownY1);
                } else {
                    moveVec = new Point(x2 - mDownX2, y2 - mDownY2);
                }

                float movePatternAngle = CalculateUtil.calculateAngle(moveVec, distVec);
                float rPinch = mParentGestureDetector.getThreshold().getRPinch();

                // Movement close to the line joining the two down points, either toward it or away
                // from it, counts as a pinch; with the default 45 degrees, anything within 45
                // degrees of 0 or 180 qualifies.
                if ((Math.abs(movePatternAngle) < rPinch)
                        || (Math.abs(movePatternAngle) > ((float)Math.PI - rPinch))) {
                    mIsPinchEnabled = true;
                    int w = x2 - x1;
                    int h = y2 - y1;
                    mLastDistanceSqured = (w * w) + (h * h);
                } else {
                    mIsPinchEnabled = false;
                }
                mIsTwoFingerTapDisabled = true;
            }
        }

        return result;
    }

    @Override
    public boolean postPrimaryPointerDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean postPrimaryPointerUp(MotionEvent event) {
        mIsPinchEnabled = false;
        mIsTwoFingerTapDisabled = false;
        return false;
    }

    @Override
    public boolean postSecondaryPointerDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean postSecondaryPointerUp(MotionEvent event) {
        mIsPinchEnabled = false;
        mIsTwoFingerTapDisabled = false;
        return false;
    }
}
