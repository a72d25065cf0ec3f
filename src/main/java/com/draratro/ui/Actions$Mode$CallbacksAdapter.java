/*
 * Empty implementations of every mode callback, so a listener can extend this class and override
 * only the hooks it needs.
 */
package com.draratro.ui;

public class Actions$Mode$CallbacksAdapter implements Actions$Mode$Callbacks {

    @Override
    public void onCreateActions(Actions actions) {
    }

    @Override
    public void onPrepareActions(Actions actions) {
    }

    @Override
    public void onModeChanged(Actions actions, Actions$Mode from, Actions$Mode to) {
    }
}
