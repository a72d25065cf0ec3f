/*
 * Contract for a flippable details panel. It is shown over a given background view, can be enabled
 * or hidden, reports its ViewFlipperController state and keeps a list of flip listeners.
 */
package com.draratro.sel.espresso.ui;

import android.view.View;

import com.draratro.ui.ViewFlipperController;
import com.draratro.ui.ViewFlipperController.Listener;

public interface IDetails {
	public void addFlipListener(Listener listener);
	public ViewFlipperController.State getState();
	public boolean hide();
	public boolean isEnabled();
	public boolean isShowing();
	public boolean isVisible();
	public void onDestroy();
	public void removeAllFlipListeners();
	public void removeFlipListener(Listener listener);
	public void setEnabled(boolean enabled);
	public void show(View background);
	public void willHideImmediately(boolean willFlipSoon); 
}
