/*
 * Callback reporting a switch between active and inactive states.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

public interface VisibilityListener {

    void onStateChanged(boolean active);

}
