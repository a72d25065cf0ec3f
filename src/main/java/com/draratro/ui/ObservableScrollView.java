/*
 * Adds one OnScrollListener to a ScrollView; the listener is told of every scroll offset change
 * and of each fling as it starts.
 */
package com.draratro.ui;

import android.content.Context;
import android.util.AttributeSet;

public class ObservableScrollView extends android.widget.ScrollView {
    
    /**
     * Of the three states, this class reports only SCROLL_STATE_FLING, from fling.
     */
    public interface OnScrollListener {
        static int SCROLL_STATE_IDLE = 0;
        static int SCROLL_STATE_TOUCH_SCROLL = 1;
        static int SCROLL_STATE_FLING = 2;
        void onScrollStateChanged(ObservableScrollView view, int scrollState);
        void onScroll(ObservableScrollView view, int l, int t, int oldl, int oldt);
    }
    
    private OnScrollListener mOnScrollListener;

    public ObservableScrollView(Context context) {
        this(context, null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    public void setOnScrollListener(OnScrollListener mOnScrollListener) {
        this.mOnScrollListener = mOnScrollListener;
    }
    
    @Override 
    public void fling(int velocityY) {
        // Reported before the base fling runs; this class sends no later idle state when the fling
        // stops.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_FLING);
        }
        super.fling(velocityY);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Runs after the base update so the listener sees the new offsets; l and t are the new
        // horizontal and vertical positions, and oldl and oldt the previous ones.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, l, t, oldl, oldt);
        }
    }

}
