package com.draratro.stdui.UXGestureDetector;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

/**
 * This class is a sub-class of AbstractGestureDector, and detects Tap, DoubleTap and ShowPress operation.<br>
 */
class TapDetector extends AbstractGestureDetector {
    private boolean mIsTapDisabled = false;

    private boolean mIsDoubleTapEnabled = false;

    /**
     * Dispatch Tap event when the timer is expired.<br>
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 is the delayed tap after the double-tap window, 2 is a press held
            // past TTap, and 3 is show-press timing, which does nothing when handled.
            switch (msg.what) {
                // tap timing
                case 1:
                    removeMessages(1);

                    mParentGestureDetector.dispatchTap();
                    mIsDoubleTapEnabled = false;
                    break;

                // tap hold timing
                case 2:
                    removeMessages(2);

                    // Holding past TTap turns this press into a non-tap.
                    mIsTapDisabled = true;
                    mIsDoubleTapEnabled = false;
                    break;

                // show press timing
                case 3:
                    break;

                default:
                    throw new RuntimeException("Unknown message" + msg);
            }
        }
    };

    /**
     * the constructor of this class
     * @param gestureDetector the gestureDetector which holds this object.
     */
    public TapDetector(UXGestureDetector gestureDetector) {
        super(gestureDetector);
    }

    /**
     * this method decides whether one finger movement is over the threshold.
     * @param event MotionEvent object.
     * @return false.
     */
    @Override
    public boolean postMove(MotionEvent event) {
        if (event.getPointerCount() != 1) {
            return false;
        }

        if (mIsTapDisabled) {
            return false;
        }

        int diffX = mDownX1 - Math.round(event.getX());
        int diffY = mDownY1 - Math.round(event.getY());

        if (((diffX * diffX) + (diffY * diffY)) > mParentGestureDetector.getThreshold().getDTapSquared()) {
            // Moving beyond DTap also cancels the pending show-press message.
            mHandler.removeMessages(3);
            mIsTapDisabled = true;
        }
        return false;
    }

    /**
     * send delayed message of ShowPress and Tap event.
     * @param event MotionEvent object.
     * @return false.
     */
    @Override
    public boolean postPrimaryPointerDown(MotionEvent event) {
        // cancel the DoubleTap.
        mHandler.removeMessages(1);

        int showPressTime = mParentGestureDetector.getThreshold().getShowPressTime();
        // 125 ms by default.
        mHandler.sendEmptyMessageDelayed(3, showPressTime);

        int tTap = mParentGestureDetector.getThreshold().getTTap();
        // Hold timer. It is removed on up or when a second finger goes down.
        mHandler.sendEmptyMessageDelayed(2, tTap);
        return false;
    }

    /**
     * releases mIsTapDisabled and mIsDoubleTapEnabled.
     * @param event MotionEvent object.
     * @return true when a Tap occurred and DoubleTap is not implemented, or false.
     */
    @Override
    public boolean postPrimaryPointerUp(MotionEvent event) {
        mHandler.removeMessages(2);

        if (mIsTapDisabled == false) {
            // Without double-tap support, the tap is reported directly on this up.
            if (mParentGestureDetector.isDoubleTapImplemented() == false) {
                // Tap is occurred.
                return true;
            }

            // On the first up, the tap is deferred by TDoubleTap (250 ms by default). If another
            // down arrives first, it removes message 1, so no tap is dispatched and the second up
            // lands in the else branch.
            if (mIsDoubleTapEnabled == false) {
                // It may change to Tap after the elapsing of the double-tap timeout.
                int delayTime = mParentGestureDetector.getThreshold().getTDoubleTap();
                mHandler.sendEmptyMessageDelayed(1, delayTime);
                mIsDoubleTapEnabled = true;
            } else {
                // This is the second up of a double tap. The state is cleared and this method
                // still returns false.
                mIsDoubleTapEnabled = false;
            }
        } else {
            // A pending first tap from a previous press is reported now.
            if (mIsDoubleTapEnabled) {
                mParentGestureDetector.dispatchTap();
                mIsDoubleTapEnabled = false;
            }
            // Re-arms tap for the next press.
            mIsTapDisabled = false;
        }
        return false;
    }

    /**
     * cancels the tap hold timing and disables Tap.
     * @param event MotionEvent object.
     * @return false.
     */
    @Override
    public boolean postSecondaryPointerDown(MotionEvent event) {
        mHandler.removeMessages(2);
        // A second finger makes this press a non-tap until the next primary up.
        mIsTapDisabled = true;
        return false;
    }

    /**
     * at this detector, this method does not work.
     * @param event MotionEvent object.
     * @return false.
     */
    @Override
    public boolean postSecondaryPointerUp(MotionEvent event) {
        return false;
    }
}
