/*
 * An image view that reports each touch dispatched to it to one optional listener and then
 * declines the event, so the view never consumes a touch itself.
 */
package com.draratro.tvsideview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class HandleImageView extends AppCompatImageView {

    public interface OnDispatchTouchListener {
        void onDispatchTouch();
    }

    public static final String TAG = "HandleImageView";

    /**
     * May stay null; dispatchTouchEvent checks for null before calling it.
     */
    public OnDispatchTouchListener dispatchTouchListener;

    public HandleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HandleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandleImageView(Context context) {
        super(context);
    }

    /**
     * Returning false without calling super skips the view's own touch handling, so after an
     * ACTION_DOWN the parent normally sends the rest of that gesture elsewhere and the listener
     * fires only for the down event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (dispatchTouchListener != null) {
            dispatchTouchListener.onDispatchTouch();
        }
        return false;
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener onDispatchTouchListener) {
        dispatchTouchListener = onDispatchTouchListener;
    }
}
