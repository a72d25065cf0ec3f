/*
 * Hooks for the three points of a mode switch: the start, the moment the outgoing mode is gone and
 * the incoming one begins, and the end.
 */
package com.draratro.ui;

public interface Actions$Mode$Transition$Listener {

    void onTransitionStart(Actions$Mode$Transition transition);

    void onTransitionSwitch(Actions$Mode$Transition transition);

    void onTransitionEnd(Actions$Mode$Transition transition);
}
