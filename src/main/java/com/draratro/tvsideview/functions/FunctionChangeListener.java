/*
 * Callback pair notified when a function is activated and when it is deactivated.
 */
package com.draratro.tvsideview.functions;

public interface FunctionChangeListener {

    public void onActivated();

    public void onDeactivated();
}
