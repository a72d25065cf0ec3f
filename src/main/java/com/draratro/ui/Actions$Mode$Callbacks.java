/*
 * Hooks that Actions calls each time a mode is installed, once a mode has been created for a
 * target, and when a switch finishes.
 */
package com.draratro.ui;

public interface Actions$Mode$Callbacks {

    void onCreateActions(Actions actions);

    void onPrepareActions(Actions actions);

    void onModeChanged(Actions actions, Actions$Mode from, Actions$Mode to);
}
