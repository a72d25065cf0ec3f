/*
 * Receives the wrapper of an action released inside its bounds.
 */
package com.draratro.ui;

public interface Actions$OnActionSelectedListener {

    void onActionSelected(Actions$Action action);
}
