package com.draratro.scalar.devicefinder.android;

import android.os.Handler;

import com.draratro.scalar.devicefinder.DelayedExecutor;

/**
 * The Implementation of <code>DelayedExecutor</code> for Android platform.
 * 
 */
public class HandlerExecutor implements DelayedExecutor {

    /**
     * Reserved tasks run on the thread of this handler's looper.
     */
    private final Handler mHandler;

    /**
     * @param handler - Handler that used to execute task 'delayed'.
     */
    public HandlerExecutor(Handler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("null argument is not allowed.");
        }
        mHandler = handler;
    }

    @Override
    public void reserve(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }

    @Override
    public void cancel(Runnable r) {
        // removeCallbacks matches by instance, so only the same Runnable passed to reserve is
        // cancelled.
        mHandler.removeCallbacks(r);
    }

}
