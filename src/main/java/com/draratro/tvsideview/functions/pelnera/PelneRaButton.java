/*
 * Provides an image button that forwards its touches to a remote-control listener chosen from
 * styled XML attributes. The constructor reads the control type, code and button name, builds an
 * IRCC or an XSRS controller for the last controlled device, and registers itself as touch
 * listener only when a controller exists. onTouch records the press time on down. Moves past the
 * threshold become hold events, and the first of them is re-sent as a down. Up and cancel go to
 * the controller and clear the repeat flag. A click sound plays on the first hold event or on a
 * short release.
 */
package com.draratro.tvsideview.functions.pelnera;

import app.remote.RemoteClickListener;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import app.build.config.StyleableIds;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.remote.irccip.IrccButtonController;
import com.draratro.tvsideview.functions.remote.xsrs.RemoteKeyTouchListener;
import com.draratro.tvsideview.util.SoundEffectPlayer;

public class PelneRaButton extends AppCompatImageButton
        implements View.OnTouchListener {

    /**
     * Stays null when the control type is neither IRCC nor XSRS or the application is null; the
     * touch listener is then never registered.
     */
    public RemoteClickListener controller;
    public Context mContext;
    /**
     * Event time of the last ACTION_DOWN, on the same clock as MotionEvent.getEventTime, so later
     * move and up times can be subtracted from it.
     */
    public long touchDownTime;

    /**
     * Gap in ms after the down: beyond it a move counts as a hold, and at or under it a release
     * plays the click sound.
     */
    public static final int CLICK_THRESHOLD_MS = 150;
    /**
     * Set once the first hold event has gone out as a down; cleared on up or cancel so the next
     * press starts a new hold.
     */
    public boolean mRepeating = false;
    public static final String TAG = "PelneRaButton";

    public static final String IRCC_TYPE = "IRCC";
    public static final String XSRS_TYPE = "XSRS";

    public PelneRaButton(Context context, AttributeSet attr) {
        super(context, attr);
        // The sound pool is prepared here, before any touch can reach playSound.
        SoundEffectPlayer.initSoundPool(context);
        mContext = context;

        TypedArray a = mContext.obtainStyledAttributes(attr, StyleableIds.Styleable.PelneRaButton);

        LastControlDeviceStore controlDeviceStore = new LastControlDeviceStore(mContext);

        // Indices 0, 1 and 2 of the PelneRaButton styleable are read as control type, IR code
        // and button name.
        String remoteCtrlType = a.getString(0);
        String irCode = a.getString(1);
        String button = a.getString(2);

        // The context is cast to Activity and its application to TvSideView, so a context of
        // another type throws ClassCastException.
        if (((Activity)context).getApplication() != null && ((TvSideView)((Activity)context).getApplication()) != null) {

            // Putting the constant first keeps a missing attribute, read as null, from throwing;
            // no controller is built in that case.
            if (IRCC_TYPE.equals(remoteCtrlType)) {
                controller = new IrccButtonController(mContext,
                        irCode,
                        ((TvSideView)((Activity)context).getApplication()).getClientManager().getIrccClient(controlDeviceStore.getLastControlDevice()));

            } else if (XSRS_TYPE.equals(remoteCtrlType)) {
                controller = new RemoteKeyTouchListener(mContext, ((TvSideView)((Activity)context).getApplication()).getClientManager().getXsrsClient(controlDeviceStore.getLastControlDevice()), button);
            }

            if (controller != null) {
                this.setOnTouchListener(this);
            }
        }
        try {
            // Recycles the TypedArray after all three values are read; a RuntimeException from
            // recycle is caught and not rethrown.
            a.recycle();
        } catch (RuntimeException e) {
            e.getMessage();
        }
    }

    public void onTouchUp(View v, MotionEvent e) {
        if (controller != null) {
            controller.onTouchEvent(v, e);
        }
        mRepeating = false;
    }

    public final void cancelTouch(View v, MotionEvent e) {
        if (controller != null) {
            controller.onTouchEvent(v, e);
        }
        mRepeating = false;
    }

    /**
     * Called for every move past the threshold, so the controller gets its start of press late,
     * once the hold is recognised.
     */
    public final void sendHoldEvent(View v, MotionEvent e) {
        if (!mRepeating) {
            if (controller != null) {
                // Rewrites the action on the event object that was passed in, so the first hold
                // move reaches the controller as ACTION_DOWN.
                e.setAction(MotionEvent.ACTION_DOWN);
                controller.onTouchEvent(v, e);
                SoundEffectPlayer.playSound(0);
            }
            mRepeating = true;
        } else {
            if (controller != null) {
                controller.onTouchEvent(v, e);
            }
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        if (controller == null) {
            return false;
        }
        long touchActionTime = e.getEventTime();
        // Example: down at 1000 ms and up at 1120 ms give 120 <= 150, so the click sound plays; a
        // move at 1200 ms (200 > 150) would have begun hold events first.
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
                onTouchUp(v, e);
                if (touchActionTime - touchDownTime <= CLICK_THRESHOLD_MS) {
                    SoundEffectPlayer.playSound(0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelTouch(v, e);
                break;
            case MotionEvent.ACTION_DOWN:
                touchDownTime = e.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchActionTime - touchDownTime > CLICK_THRESHOLD_MS) {
                    sendHoldEvent(v, e);
                }
                break;
            default:
                // nop
        }
        // Returns false in every case, so the event is not consumed here and the button's own
        // touch handling still runs.
        return false;
    }
}
