/*
 * Turns vertical drags on a touch surface into volume key presses sent through the client. On
 * touch down it records the finger's Y, and on each move event it compares the new Y with the
 * previous one. Moves down build a count toward VolumeDown and moves up build a count toward
 * VolumeUp. Once a count passes SCROLL_LEVEL, one key is sent and that count goes back to zero.
 */
package com.draratro.tvsideview.functions.remote.irccip;

import app.remote.RemoteTouchListener;

import android.view.MotionEvent;
import android.view.View;

import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.unr.MUnrClient;

public class IrccVolumeController implements RemoteTouchListener {

    private final MUnrClient mUnrClient;

    private final int SCROLL_LEVEL = 6;
    private float mY;
    private int mUpCount;
    private int mDownCount;

    public IrccVolumeController(MUnrClient unrClient, String address) {
        mUnrClient = unrClient;
    }

    @Override
    public boolean onTouchEvent(View view, MotionEvent event) {
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchStart(y);
            break;
        case MotionEvent.ACTION_MOVE:
            touchMove(y);
            break;
        }
        // Returns true for every action, including ones the switch ignores, so this listener
        // consumes all touch events it receives.
        return true;
    }

    private void touchStart(float y) {
        mY = y;
    }

    private void touchMove(float y) {
        float deltaY = y - mY;

        // A positive delta means Y grew since the last event. The count must exceed 6, so after
        // seven counted moves the eighth downward move sends one VolumeDown. Up and down counts
        // are kept apart and are not cleared on touch down.
        if (deltaY > 0) {
            if (mDownCount > SCROLL_LEVEL) {
                mUnrClient.sendKey("VolumeDown", Control.HIT, 1);
                mDownCount = 0;
            } else {
                mDownCount++;
            }
        }

        if (deltaY < 0) {
            if (mUpCount > SCROLL_LEVEL) {
                mUnrClient.sendKey("VolumeUp", Control.HIT, 1);
                mUpCount = 0;
            } else {
                mUpCount++;
            }
        }

        // Each delta is measured from the previous move event rather than from the touch start, so
        // only the direction of each step matters, not the total distance.
        mY = y;
    }

}
