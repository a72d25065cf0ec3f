package com.draratro.sel.espresso.ui;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.draratro.sel.espresso.R;
import com.draratro.ui.GridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * AutoScroller can be used to tell a GridView to auto scroll. Once
 * passed a GridView it will scroll it by auto_scroll_speed_modifier dp
 * every 10 milliseconds.
 * <p />
 * Once passed a GridView the AutoScroller can be started, stopped, destroyed.
 * <p />
 * While scrolling the animation can be paused and resumed.
 * <p />
 * While scrolling the animation can be set to say the grid view is being
 * touched, which will stop the animation.
 */
public class AutoScroller implements Runnable {

    public static final String TAG = AutoScroller.class.getSimpleName();
    public static final int PPS_FACTOR = 9;
    public static final int PPS = 106;

    /**
     * Weak, so the scroller never keeps the view alive; every use must handle null.
     */
    private WeakReference<GridView> mGridView = new WeakReference<GridView>(null);
    private Interpolator mInterpolator = new LinearInterpolator();
    private List<AutoScroller$Listener> mListeners = new ArrayList<AutoScroller$Listener>();
    private boolean mRunning, mTouching, mPaused, mDestroyed;
    private float mScrollAmount;

    public AutoScroller(GridView gridView) {
        mGridView = new WeakReference<GridView>(gridView);
        // Turns the dp resource into pixels per step, negated; e.g. "2" at density 3 gives -6. A
        // non-numeric resource throws NumberFormatException.
        mScrollAmount = -Float.parseFloat(gridView.getResources().getString(R.string.auto_scroll_speed_modifier))*gridView.getResources().getDisplayMetrics().density;
    }

    public void addListener(AutoScroller$Listener listener) {
        // Duplicates are ignored so each listener gets each callback once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(AutoScroller$Listener listener) {
        mListeners.remove(listener);
    }

    public boolean isPaused() {
        return mPaused;
    }

    /**
     * onPause fires for both pausing and resuming; listeners read isPaused() for the new state.
     */
    public void pause(boolean pause) {
        mPaused = pause;
        for (AutoScroller$Listener listener : mListeners) {
            listener.onPause(this);
        }
    }

    public boolean isRunning() {
        // Paused counts as not running even while the run chain is active.
        return mRunning && !mPaused;
    }

    /**
     * The grid view can handle touch events to determine if it
     * should be treated as touching, in which case auto scrolling
     * stops.
     * <p/>
     * Touch events should call the {@link #touching(boolean touching)} method
     * with the boolean to suggest its current state.
     */
    public boolean isTouching() {
        return mTouching;
    }

    /**
     * This method should be called with the touch state of the
     * grid view.
     */
    public void touching(boolean touching) {
        mTouching = touching;
    }

    public void stop() {        
        GridView gridView = mGridView.get();
        if (gridView != null) {
            // Drops any queued step so a pending run cannot resume scrolling.
            gridView.removeCallbacks(this);
            gridView.stopScroll();
        }
        // Cleared, and onStop fired, even when the view is already gone.
        mRunning = false;        
        for (AutoScroller$Listener listener : mListeners) {
            listener.onStop(this);
        }
    }

    /**
     * Destroying the AutoScroller stops it and releases the GridView
     * and the listeners.
     * <p />
     * You can destroy the AutoScroller before it stops, resulting in the
     * Listener.onStop() method still being called.
     * <p />
     * Once called the AutoScroller will not ever start again.
     */
    public void destroy() {
        // Stop first so listeners still get onStop before they are cleared.
        stop();
        mDestroyed = true;
        mGridView.clear();
        mListeners.clear();
    }

    /**
     * Start the AutoScroller going after waitToStart milliseconds, provided it
     * is not paused or destroyed and the grid view has items, allows horizontal
     * scrolling and is not in scroll state 2. Once scrolling has begun it can be
     * paused, resumed and stopped by calling the {@link #pause(boolean)},
     * {@link #touching(boolean)} & {@link #stop()} methods.
     */
    public void start(long waitToStart) {
        if (!mDestroyed) {
            GridView gridView = mGridView.get();
            if (!mPaused && gridView != null && gridView.getTotalItemCount() > 0
                    && gridView.getAllowScrollX()
                    && gridView.getScrollState() != 2) {
                // Clears any earlier chain so only one run is queued, and fires onStop.
                stop();
                gridView.postDelayed(this, waitToStart);
            }
        }
    }

    @Override
    public void run() {
        // Touching ends scrolling for good; touching(false) alone does not restart it, start()
        // must be called again.
        if (!mTouching) {            
            GridView gridView = mGridView.get();
            if (gridView != null) {
                // Keeps at most one step queued, even if run was posted more than once.
                gridView.removeCallbacks(this);
                // Scroll state 2 ends auto scrolling, matching the check in start().
                if (gridView.getScrollState() == 2) {                    
                    stop();
                } else if (mPaused) {
                    // Paused: keep the chain alive without scrolling so resuming continues.
                    gridView.postDelayed(this, 10L);
                } else {
                    // Scroll by the fixed amount for this step.
                    gridView.scrollToXOffset(mScrollAmount, 0);
                    // Post the next run that will be triggered.
                    gridView.postDelayed(this, 10L);
                    // Inform the listeners that we are scrolling.
                    for (AutoScroller$Listener listener : mListeners) {
                        // onStart fires on every 10 ms step, not just once.
                        listener.onStart(this);
                    }
                    mRunning = true;
                }
            }
        } else {
            // Touching the grid view stops auto scrolling.
            stop();
        }
    }
}
