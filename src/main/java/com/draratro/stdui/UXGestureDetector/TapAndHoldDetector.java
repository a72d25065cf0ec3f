package com.draratro.stdui.UXGestureDetector;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

/**
 * This class is a sub-class of AbstractGestureDector, and detects TapAndHold operation.<br>
 */
class TapAndHoldDetector extends AbstractGestureDetector {
    /**
     * Set once the finger moves beyond DTap. It is cleared only on primary up, so a press that
     * moved cannot fire tap-and-hold.
     */
    private boolean mIsTapAndHoldDisabled = false;


    /**
     * Dispatch Tap And Hold event when the timer is expired.<br>
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler runs on the Looper of the thread that builds this detector,
            // so construction needs a thread with a Looper.
            switch (msg.what) {
                case 2:
                    // Clears any duplicate queued by an earlier down that had no up.
                    removeMessages(2);

                    if (mIsTapAndHoldDisabled  == false) {
                        mParentGestureDetector.dispatchTapAndHold();
                    }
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
    public TapAndHoldDetector(UXGestureDetector gestureDetector) {
        super(gestureDetector);
    }

    /**
     * @param event MotionEvent object.
     * @return false when the event was not an one finger movement.
     */
    @Override
    public boolean postMove(MotionEvent event) {
        if (event.getPointerCount() != 1) {
            return false;
        }

        if (mIsTapAndHoldDisabled) {
            return false;
        }

        int diffX = mDownX1 - Math.round(event.getX());
        int diffY = mDownY1 - Math.round(event.getY());

        // Compared squared. The default DTap of 30 gives 900, so a move of (21, 22), which is 441
        // + 484 = 925, disables tap-and-hold.
        if (((diffX * diffX) + (diffY * diffY)) > mParentGestureDetector.getThreshold().getDTapSquared()) {
            mIsTapAndHoldDisabled = true;
        }
        return false;
    }

    /**
     * send delayed message of TapAndHold event.
     * @param event MotionEvent object.
     * @return false.
     */
    @Override
    public boolean postPrimaryPointerDown(MotionEvent event) {
        int tTap = mParentGestureDetector.getThreshold().getTTap();
        // Fires after TTap (700 ms by default) unless an up or a second finger removes it first.
        mHandler.sendEmptyMessageDelayed(2, tTap);
        return false;
    }

    /**
     * releases mIsTapAndHoldDisabled and messages.
     * @param event MotionEvent object.
     * @return false.
     */
    @Override
    public boolean postPrimaryPointerUp(MotionEvent event) {
        mHandler.removeMessages(2);
        mIsTapAndHoldDisabled = false;
        return false;
    }

    /**
     * cancels the pending TapAndHold message.
     * @param event MotionEvent object.
     * @return false.
     */
    @Override
    public boolean postSecondaryPointerDown(MotionEvent event) {
        // A second finger cancels tap-and-hold for this gesture.
        mHandler.removeMessages(2);
        return false;
    }

    /**
     * this method does not work.
     * @param event MotionEvent object.
     * @return false.
     */
    @Override
    public boolean postSecondaryPointerUp(MotionEvent event) {
        return false;
    }
}
