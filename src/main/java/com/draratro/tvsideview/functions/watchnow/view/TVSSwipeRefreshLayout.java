/*
 * Keeps pull-to-refresh from taking horizontal swipes. onInterceptTouchEvent records where a
 * gesture starts. Once a move drifts further sideways than the touch slop and further sideways
 * than vertically, it stops intercepting for the rest of that gesture, so the child keeps the
 * events. All other events go through SwipeRefreshLayout's own interception.
 */
package com.draratro.tvsideview.functions.watchnow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * onInterceptTouchEventで横移動と判断できるタッチイベントが起こった場合にはスワイプ更新を行わないように制御する{@link SwipeRefreshLayout}。
 */
public class TVSSwipeRefreshLayout extends SwipeRefreshLayout {
    public final int touchSlop;
    public float downY;
    public float downX;
    public boolean isDragging;

    public TVSSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaled to display density, so the threshold is the platform's minimum drag distance in
        // pixels.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal, later moves skip the parent's logic until
                // UP or CANCEL clears the flag.
                if (isDragging) {
                    return false;
                }

                float moveY = ev.getY();
                float moveX = ev.getX();
                float xDiff = Math.abs(moveX - downX);
                float yDiff = Math.abs(moveY - downY);

                // With a slop of 8, a move of 20 px sideways and 5 down is horizontal; 20 sideways
                // and 30 down is not and still reaches the refresh logic.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    isDragging = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
