/*
 * A FrameLayout whose touch handling can go through a listener and can keep events away from its
 * children. When child touch is off, dispatchTouchEvent returns the result of
 * onInterceptTouchEvent directly and skips normal dispatch. onInterceptTouchEvent shows each event
 * to the listener and never intercepts when the listener returns true.
 */
package com.draratro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class TouchInterceptingLayout extends FrameLayout {
    private OnInterceptTouchListener mOnInterceptTouchListener;
    private boolean mChildTouch = true; // whether touch events are dispatched to children

    public TouchInterceptingLayout(Context context) {
        super(context);
    }

    public TouchInterceptingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isChildTouchEnabled() {
        return mChildTouch;
    }

    public void setEnableChildTouch(boolean flag) {
        mChildTouch = flag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;

        if (!mChildTouch) {
            result = onInterceptTouchEvent(ev);
            // Read again after the listener has run: if child touch was switched back on in the
            // meantime, the event goes through normal dispatch instead.
            if(!mChildTouch) {
                return result;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A true from the listener gives false here, so the children keep the gesture; otherwise
        // the FrameLayout default decides.
        return (mOnInterceptTouchListener != null && mOnInterceptTouchListener.onInterceptTouch(this, ev)) ?
            false :
            super.onInterceptTouchEvent(ev);
    }

    public static interface OnInterceptTouchListener {
        public boolean onInterceptTouch(View view, MotionEvent ev);
    }

    public OnInterceptTouchListener getOnInterceptTouchListener() {
        return mOnInterceptTouchListener;
    }

    public TouchInterceptingLayout setOnInterceptTouchListener( OnInterceptTouchListener l ) {
        mOnInterceptTouchListener = l;
        return this;
    }
}
