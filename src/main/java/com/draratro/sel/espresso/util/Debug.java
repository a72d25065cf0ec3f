/*
 * Samples memory figures for an activity on a repeating schedule posted to its content view. The
 * one pending sampler is kept in a static field, so each call cancels the previous sampler before
 * optionally starting another.
 */
package com.draratro.sel.espresso.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.view.View;

public class Debug {
    private static final String TAG = Debug.class.getSimpleName();
    
    private static Runnable sMemoryStatPrinter;

    public static void printModelInfo() {
    }

    /**
     * An interval of zero or less only cancels the pending sampler. A missing content view leaves
     * everything unchanged.
     */
    public static void printMemoryStats(Activity act, final long interval) {
        final ActivityManager am = (ActivityManager) act.getSystemService(Activity.ACTIVITY_SERVICE);
        final View v = act.findViewById(android.R.id.content);
        if (v == null) {
            return;
        }
        
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        final android.os.Debug.MemoryInfo debugInfo = new android.os.Debug.MemoryInfo();
        
        // Removes the sampler posted by the last call from this view's queue before a new one
        // replaces the static field.
        v.removeCallbacks(sMemoryStatPrinter);
        if (interval > 0) {
            // Refreshes the memory info and reschedules itself every interval
            sMemoryStatPrinter = new Runnable() {
                @Override
                public void run() {
                    am.getMemoryInfo(memoryInfo);
                    android.os.Debug.getMemoryInfo(debugInfo);
                    v.postDelayed(this, interval);
                }
            };
            v.post(sMemoryStatPrinter);
        }
    }
}
