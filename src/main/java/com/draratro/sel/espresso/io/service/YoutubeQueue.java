/*
 * QueueHandler for the service registered in Sns as "google", exposed as a lazily created
 * singleton. Login answers success directly when the user is already signed in and otherwise
 * delegates to QueueHandler$Login. Check, add and remove pass the item id unchanged to a new
 * background task on every call, and the listener gets the result with the caller's tag.
 */
package com.draratro.sel.espresso.io.service;

import android.app.Activity;

import com.draratro.sns.Sns;

public class YoutubeQueue implements QueueHandler {
	YoutubeQueue() {}
	
	public static YoutubeQueue getInstance() {
		return YoutubeQueue$LazyHolder.sINSTANCE;
	}

	@Override
	public boolean isSignedIn() {
		return service().isSignedIn();
	}

	@Override
	public void login(Activity activity, SimpleResultListener resultListener, String tag) {
		if(isSignedIn()) {
			// On this path success is delivered synchronously, before login returns, while the
			// other paths report later.
			resultListener.onResult(SimpleResultListener.SimpleResult.RESULT_SUCCESS, tag);
		} else {
			new QueueHandler$Login(service()).setListener(resultListener, tag).login(activity);
		}
	}

	@Override
	public void isInQueue(String itemId, SimpleResultListener resultListener, String tag) {
		new YoutubeQueue$CheckQueue(this).setListener(resultListener, tag).execute(itemId);
	}

	@Override
	public void addToQueue(String itemId, SimpleResultListener resultListener, String tag) {
		new YoutubeQueue$AddQueue(this).setListener(resultListener, tag).execute(itemId);
	}

	@Override
	public void removeFromQueue(String itemId, SimpleResultListener resultListener, String tag) {
		new YoutubeQueue$DeleteQueue(this).setListener(resultListener, tag).execute(itemId);
	}

	com.draratro.sns.Service service() {
		return Sns.getInstance().service("google");
	}

}
