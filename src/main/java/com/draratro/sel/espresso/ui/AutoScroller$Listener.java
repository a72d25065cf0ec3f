/*
 * Callbacks AutoScroller fires on every scroll step, on stop and on pause changes.
 */
package com.draratro.sel.espresso.ui;

public interface AutoScroller$Listener {
    void onStart(AutoScroller controller);
    void onStop(AutoScroller controller);
    void onPause(AutoScroller controller);
}
