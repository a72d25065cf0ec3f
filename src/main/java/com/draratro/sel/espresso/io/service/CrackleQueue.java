/*
 * QueueHandler backed by the "crackle" service from Sns, exposed as a lazily created singleton.
 * Login succeeds at once when the user is already signed in and otherwise hands off to
 * QueueHandler$Login. Check, add and remove each start a fresh background task with the raw item
 * id, and the result comes back through the listener with the caller's tag.
 */
package com.draratro.sel.espresso.io.service;

import android.app.Activity;

import com.draratro.sns.Sns;

public class CrackleQueue implements QueueHandler {
	CrackleQueue() {}
	
	public static CrackleQueue getInstance() {
		return CrackleQueue$LazyHolder.sINSTANCE;
	}

	@Override
	public boolean isSignedIn() {
		return service().isSignedIn();
	}

	@Override
	public void login(Activity activity, SimpleResultListener resultListener, String tag) {
		if(isSignedIn()) {
			resultListener.onResult(SimpleResultListener.SimpleResult.RESULT_SUCCESS, tag);
		} else {
			new QueueHandler$Login(service()).setListener(resultListener, tag).login(activity);
		}
	}

	@Override
	public void isInQueue(String itemId, SimpleResultListener resultListener, String tag) {
		// A new task object is needed on every call because an AsyncTask instance can be executed
		// only once.
		new CrackleQueue$CheckQueue(this).setListener(resultListener, tag).execute(itemId);
	}

	@Override
	public void addToQueue(String itemId, SimpleResultListener resultListener, String tag) {
		new CrackleQueue$AddQueue(this).setListener(resultListener, tag).execute(itemId);
	}

	@Override
	public void removeFromQueue(String itemId, SimpleResultListener resultListener, String tag) {
		new CrackleQueue$DeleteQueue(this).setListener(resultListener, tag).execute(itemId);
	}

	com.draratro.sns.Service service() {
		return Sns.getInstance().service("crackle");
	}

}
