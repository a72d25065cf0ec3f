/*
 * QueueHandler for the "netflix" service from Sns, reached through a lazily created singleton.
 * Login reports success at once when the user is signed in and otherwise runs QueueHandler$Login.
 * Check, add and remove each convert the incoming item id with Service.getNetflixId before
 * starting a new background task, and the listener receives that task's result with the caller's
 * tag.
 */
package com.draratro.sel.espresso.io.service;

import android.app.Activity;

import com.draratro.sns.Sns;

public class NetflixQueue implements QueueHandler {
	NetflixQueue() {}
	
	public static NetflixQueue getInstance() {
		return NetflixQueue$LazyHolder.sINSTANCE;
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
			// On this path the listener is not called by this method; QueueHandler$Login calls it
			// later from the service's login callbacks.
			new QueueHandler$Login(service()).setListener(resultListener, tag).login(activity);
		}
	}

	@Override
	public void isInQueue(String itemId, SimpleResultListener resultListener, String tag) {
		new NetflixQueue$CheckQueue(this).setListener(resultListener, tag).execute(Service.getNetflixId(itemId));
	}

	@Override
	public void addToQueue(String itemId, SimpleResultListener resultListener, String tag) {
		new NetflixQueue$AddQueue(this).setListener(resultListener, tag).execute(Service.getNetflixId(itemId));
	}

	@Override
	public void removeFromQueue(String itemId, SimpleResultListener resultListener, String tag) {
		new NetflixQueue$DeleteQueue(this).setListener(resultListener, tag).execute(Service.getNetflixId(itemId));
	}

	com.draratro.sns.Service service() {
		return Sns.getInstance().service("netflix");
	}

}
