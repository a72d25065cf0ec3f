package com.draratro.stdui.UXGestureDetector;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * This class is a sub-class of DragDetector, and detects two-finger drag operation.<br>
 */
class TwoFingerDragDetector extends DragDetector {
    /**
     * Set once a finger leaves the tap radius. Together with mIsTwoFingerDragEnabled, it fixes the
     * outcome until a pointer lifts.
     */
    private boolean mIsTwoFingerTapDisabled = false;

    private boolean mIsTwoFingerDragEnabled = false;

    protected int mDeltaX2 = 0;

    protected int mDeltaY2 = 0;

    /**
     * the constructor of this class
     * @param gestureDetector the gestureDetector which holds this object.
     */
    public TwoFingerDragDetector(UXGestureDetector gestureDetector) {
        super(gestureDetector);
    }

    @Override
    public int getDeltaX(int index) {
        // Any index other than 0 returns the second pointer's delta.
        if (index == 0) {
            return mDeltaX1; 
        } else {
            return mDeltaX2; 
        }
    }

    @Override
    public int getDeltaY(int index) {
        if (index == 0) {
            return mDeltaY1; 
        } else {
            return mDeltaY2; 
        }
    }


    /**
     * calculates the movement deltas of two-finger drag operation.
     * @param event MotionEvent object.
     * @return true when two-finger drag event was detected.
     */
    @Override
    public boolean postMove(MotionEvent event) {
        boolean result = false;
        int x1, y1, x2, y2;

        if (event.getPointerCount() != 2) {
            return false;
        }

        x1 = Math.round(event.getX(0));
        y1 = Math.round(event.getY(0));
        x2 = Math.round(event.getX(1));
        y2 = Math.round(event.getY(1));

        if (mIsTwoFingerDragEnabled && mIsTwoFingerTapDisabled) {
            // Delta is last minus current, so moving right gives a negative value: last 100 and
            // now 110 give -10.
            mDeltaX1 = Math.round(mLastX1 - x1);
            mDeltaY1 = Math.round(mLastY1 - y1);
            mDeltaX2 = Math.round(mLastX2 - x2);
            mDeltaY2 = Math.round(mLastY2 - y2);
            result = true;
        } else if (!mIsTwoFingerDragEnabled && !mIsTwoFingerTapDisabled) {
            int dx1 = x1 - mDownX1;
            int dy1 = y1 - mDownY1;
            int dx2 = x2 - mDownX2;
            int dy2 = y2 - mDownY2;

            int dSquared1 = (dx1 * dx1) + (dy1 * dy1);
            int dSquared2 = (dx2 * dx2) + (dy2 * dy2);
            int dTwoFingerTap = mParentGestureDetector.getThreshold().getDTwoFingerTapSquared();

            // While both fingers stay inside the tap radius, the last positions are kept current
            // so the first reported delta covers only one move.
            if ((dSquared1 < dTwoFingerTap) && (dSquared2 < dTwoFingerTap)) {
                mLastX1 = x1;
                mLastY1 = y1;
                mLastX2 = x2;
                mLastY2 = y2;
                return result;
            }

            // With simultaneous listening, drag starts without a direction check.
            if (mParentGestureDetector.isGestureListenedSimultaneously()) {
                mIsTwoFingerDragEnabled = true;
            } else {
                Point down1 = new Point(dx1, dy1);
                Point down2 = new Point(dx2, dy2);
                float moveVectorAngle1 = CalculateUtil.calculateAngle(down1, new Point(1, 0));
                float moveVectorAngle2 = CalculateUtil.calculateAngle(down2, new Point(1, 0));
                float rTwoFingerDrag = mParentGestureDetector.getThreshold().getRTwoFingerDrag();

                // determines whether this operation is two-finger drag event or not.
                if (Math.abs(moveVectorAngle1 - moveVectorAngle2) <= rTwoFingerDrag) {
                    mIsTwoFingerDragEnabled = true;
                }
            }
            // Set either way so detection runs only once per gesture.
            mIsTwoFingerTapDisabled = true;
        }

        // Updated after every two-pointer move, including the deciding one.
        mLastX1 = x1;
        mLastY1 = y1;
        mLastX2 = x2;
        mLastY2 = y2;

        return result;
    }

    /**
     * do nothing with this method.
     * @param event MotionEvent object.
     * @return false.
     */
    @Override
    public boolean postPrimaryPointerDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean postPrimaryPointerUp(MotionEvent event) {
        mIsTwoFingerDragEnabled = false;
        mIsTwoFingerTapDisabled = false;
        return false;
    }

    @Override
    public boolean postSecondaryPointerDown(MotionEvent event) {
        // Re-anchors pointer 0 where it is when the second finger lands, so movement is measured
        // from the start of the two-finger contact.
        mDownX1 = Math.round(event.getX(0));
        mDownY1 = Math.round(event.getY(0));
        mLastX1 = mDownX1;
        mLastY1 = mDownY1;
        mLastX2 = Math.round(event.getX(1));
        mLastY2 = Math.round(event.getY(1));
        return false;
    }

    @Override
    public boolean postSecondaryPointerUp(MotionEvent event) {
        mIsTwoFingerDragEnabled = false;
        mIsTwoFingerTapDisabled = false;

        // The index of the lifting pointer, taken from bits 8-15 of the action.
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> 8;
        if (pointerIndex == 0) {
            // if one finger up and the other finger is still touched, ACTION_POINTER_UP case makes the flag enabled
            // then update the last locations as if the finger is touched from now,
            // to get rid of possible fast "delta" on the first ACTION_MOVE event
            mLastX1 = Math.round(event.getX(1));
            mLastY1 = Math.round(event.getY(1));
            mLastX2 = Math.round(event.getX(0));
            mLastY2 = Math.round(event.getY(0));
        }
        return false;
    }
}
