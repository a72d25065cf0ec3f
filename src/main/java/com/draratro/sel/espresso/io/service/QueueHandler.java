/*
 * Common contract for per-service watch queues: sign-in state, login, and checking, adding or
 * removing an item. Asynchronous outcomes are passed to a SimpleResultListener together with the
 * caller's tag.
 */
package com.draratro.sel.espresso.io.service;

import android.app.Activity;

public interface QueueHandler {
	public boolean isSignedIn();
	
	public void login(Activity activity, SimpleResultListener resultListener, String tag);
	
	public void isInQueue(String itemId, SimpleResultListener resultListener, String tag);
	
	public void addToQueue(String itemId, SimpleResultListener resultListener, String tag);
	
	public void removeFromQueue(String itemId, SimpleResultListener resultListener, String tag);
}
