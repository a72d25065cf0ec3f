/*
 * Callbacks a RefreshAction makes when its spin starts and when it has stopped.
 */
package com.draratro.sel.espresso.ui;

public interface RefreshAction$AnimationListener {

  void onStart(RefreshAction action);

  void onStop(RefreshAction action);

}
