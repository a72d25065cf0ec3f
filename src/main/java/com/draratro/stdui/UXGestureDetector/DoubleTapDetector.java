/*
 * Recognises a double tap through timed Handler messages. The first primary up opens a window by
 * posting MSG_TAP after the double-tap time and saving the up position; a second up before that
 * message fires returns true. Each down posts MSG_TAP_AND_HOLD after the tap time, and if it fires
 * the press counts as a hold and taps are disabled. A second pointer, or a move beyond the tap
 * radius, also disables the tap until the next primary up clears the flag.
 */
package com.draratro.stdui.UXGestureDetector;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

class DoubleTapDetector extends AbstractGestureDetector {
    private boolean mIsTapDisabled = false;
    private boolean mIsDoubleTapEnabled = false;
    private int mUpX = 0;
    private int mUpY = 0;

    public DoubleTapDetector(UXGestureDetector gestureDetector) {
        super(gestureDetector);
    }

    @Override
    public boolean postPrimaryPointerDown(MotionEvent event) {
    // A configuration of tap threshold time may be needed.
        mHandler.removeMessages(Constants.MSG_TAP);
        int tTap = mParentGestureDetector.getThreshold().getTTap();
        // If the finger is still down after tTap, the handler marks the press as a hold.
        mHandler.sendEmptyMessageDelayed(Constants.MSG_TAP_AND_HOLD, tTap);

        // Only checked while the window is open: a second down whose squared distance from the
        // first up reaches getDDoubleTapSquared closes the window, e.g. an up at (100,100) and a
        // down at (110,100) give 100.
        if (mIsDoubleTapEnabled) {
            int downX2 = Math.round(event.getX());
            int downY2 = Math.round(event.getY());
            int distanceX = downX2 - mUpX;
            int distanceY = downY2 - mUpY;
            int distanceSquared = ((distanceX * distanceX) + (distanceY * distanceY));

            if (distanceSquared < mParentGestureDetector.getThreshold().getDDoubleTapSquared()) {
                mIsDoubleTapEnabled = true;
            } else {
                mIsDoubleTapEnabled = false;
            }
        }

        return false;
    }

    @Override
    public boolean postPrimaryPointerUp(MotionEvent event) {
    // A configuration of tap threshold time may be needed.
        mHandler.removeMessages(Constants.MSG_TAP_AND_HOLD);
        if (!mIsTapDisabled) {
            // A second up inside the window is the double tap; closing the window stops a third
            // tap from counting again.
            if (mIsDoubleTapEnabled) {
                mIsDoubleTapEnabled = false;
                return true;
            } else {
                // First tap: MSG_TAP will close the window after tDoubleTap unless a second down
                // cancels it.
                int tDoubleTap = mParentGestureDetector.getThreshold().getTDoubleTap();
                mHandler.sendEmptyMessageDelayed(Constants.MSG_TAP, tDoubleTap);
                mIsDoubleTapEnabled = true;
                mUpX = Math.round(event.getX());
                mUpY = Math.round(event.getY());
            }
        } else {
            // A disabled press is used up here: the flag is reset so the next press can count, but
            // no window is opened.
            mIsTapDisabled = false;
        }

        return false;
    }

    @Override
    public boolean postSecondaryPointerDown(MotionEvent event) {
        // A second finger ends any hold in progress.
        mHandler.removeMessages(Constants.MSG_TAP_AND_HOLD);
        mIsTapDisabled = true;// tap should be disabled when multiple touch
        return false;
    }

    @Override
    public boolean postSecondaryPointerUp(MotionEvent event) {
    // do nothing
        return false;
    }

    @Override
    public boolean postMove(MotionEvent event) {
        // Moves are only judged while a single pointer is down.
        if (event.getPointerCount() != Constants.POINTER_COUNT_1) {
            return false;
        }

        if (mIsTapDisabled) {
            return false;
        }

        int distanceX = mDownX1 - Math.round(event.getX());
        int distanceY = mDownY1 - Math.round(event.getY());
        int distanceSquared = ((distanceX * distanceX) + (distanceY * distanceY));

        // Moving beyond the tap radius turns the press into something other than a tap until the
        // primary pointer is lifted.
        if (distanceSquared > mParentGestureDetector.getThreshold().getDTapSquared()) {
            mIsTapDisabled = true;
        }

        return false;
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * detector, and its messages run on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.MSG_TAP:
                removeMessages(Constants.MSG_TAP);
                mIsDoubleTapEnabled = false;
                break;

            case Constants.MSG_TAP_AND_HOLD:
                removeMessages(Constants.MSG_TAP_AND_HOLD);
                mIsTapDisabled = true;
                mIsDoubleTapEnabled = false;
                break;

            default:
               // Only MSG_TAP and MSG_TAP_AND_HOLD are posted to this handler, so any other id
               // throws.
               throw new RuntimeException("Unknown message" + msg);
            }
        }
    };



} /* class DoubleTapDetector */
