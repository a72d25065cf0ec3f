/*
 * Turns touch events into ON, OFF or HIT key commands for the owner, using each view's tag as a
 * flag for whether it is being held.
 */
package com.draratro.wearableapp;

import android.view.MotionEvent;
import android.view.View;

import com.draratro.remote.model.KeyAction;

class RemoteTouchListener implements View.OnTouchListener {
    final RemoteView owner;

    RemoteTouchListener(RemoteView owner) {
        this.owner = owner;
    }

    /**
     * @return always false, the event is not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                owner.sendCommand(v.getId(), KeyAction.ON);
                // Marks the view as held, so the matching release sends OFF instead of HIT.
                v.setTag(true);
                break;
            case MotionEvent.ACTION_UP:
                if ((Boolean) v.getTag()) {
                    owner.sendCommand(v.getId(), KeyAction.OFF);
                    v.setTag(false);
                } else {
                    owner.sendCommand(v.getId(), KeyAction.HIT);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still ends the press with OFF and clears the flag.
                owner.sendCommand(v.getId(), KeyAction.OFF);
                v.setTag(false);
                break;
            default:
                break;
        }
        return false;
    }
}
