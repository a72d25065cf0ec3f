/*
 * Adds a touch listener to ProgressItemView that toggles the pressed state and, when the finger
 * lifts, calls the PressCallback set through setOnClickListener. The callback is read when the
 * finger lifts, so it can be set or replaced at any time after construction.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import ui.widgets.ProgressItemView;

/**
 * Tracks its pressed state on touch and reports a completed tap to a {@link PressCallback}.
 */
public class PressableView extends ProgressItemView {

    public interface PressCallback {
        void onClick();
    }

    public PressCallback callback = null;

    public PressableView(final Context context) {
        super(context);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_UP calls the callback without checking where the finger was lifted, so
                // any lift that is not cancelled counts as a tap.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressedState(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressedState(false);
                    break;
                case MotionEvent.ACTION_UP:
                    setPressedState(false);
                    if (getCallback(PressableView.this) != null) {
                        getCallback(PressableView.this).onClick();
                    }
                    break;
                default:
                    break;
                }
                // Returning true consumes every touch event, so a standard View.OnClickListener
                // never fires and taps are reported only through the callback.
                return true;
            }
        });
    }

    public static PressCallback getCallback(final PressableView view) {
        return view.callback;
    }

    /**
     * This overload takes a PressCallback rather than a View.OnClickListener, so it stores the
     * callback instead of replacing the view's standard listener.
     */
    public void setOnClickListener(final PressCallback callback) {
        this.callback = callback;
    }
}
