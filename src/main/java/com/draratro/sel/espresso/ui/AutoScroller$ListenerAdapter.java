/*
 * No-op bodies for every Listener callback, so subclasses override only the events they need.
 */
package com.draratro.sel.espresso.ui;

public class AutoScroller$ListenerAdapter implements AutoScroller$Listener {
    @Override
    public void onStart(AutoScroller controller) {}
    @Override
    public void onStop(AutoScroller controller) {}
    @Override
    public void onPause(AutoScroller controller) {}
}
