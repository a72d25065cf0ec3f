/*
 * Both callbacks do nothing, so a subclass overrides only the one it needs.
 */
package com.draratro.sel.espresso.ui;

public class RefreshAction$AnimationListenerAdapter implements RefreshAction$AnimationListener {

  @Override
  public void onStart(RefreshAction action) {}

  @Override
  public void onStop(RefreshAction action) {}

}
