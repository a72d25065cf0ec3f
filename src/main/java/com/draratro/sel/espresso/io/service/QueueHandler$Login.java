/*
 * Adapts the service's login callbacks to a SimpleResultListener. login starts the service's flow
 * with this object as its listener, and the complete, failed and canceled callbacks are forwarded
 * as RESULT_SUCCESS, RESULT_FAILED and RESULT_CANCELED with the tag given to setListener. If the
 * listener is null, the outcomes are dropped.
 */
package com.draratro.sel.espresso.io.service;

import com.draratro.sns.Listener;
import android.app.Activity;

import com.draratro.sns.Listener.LoginListener;

/** Default Login Listener
 */
public class QueueHandler$Login implements Listener.LoginListener {
	public QueueHandler$Login(com.draratro.sns.Service s) {service = s;}
	
	private SimpleResultListener listener = null;
	private String caller_tag = null;
	private com.draratro.sns.Service service = null;
	
	/**
	 * Returns this so that construction, setListener and login can be chained in one expression.
	 */
	public QueueHandler$Login setListener(SimpleResultListener lis, String tag) {
		listener = lis;
		caller_tag = tag;
		return this;
	}
	
	public void login(Activity activity) {
		service.login(activity, this);
	}

	@Override
	public void onLoginComplete() {
		if(listener != null)
			listener.onResult(SimpleResultListener.SimpleResult.RESULT_SUCCESS, caller_tag);
	}

	@Override
	public void onLoginFailed() {
		if(listener != null)
			listener.onResult(SimpleResultListener.SimpleResult.RESULT_FAILED, caller_tag);
	}

	@Override
	public void onLoginCanceled() {
		if(listener != null)
			listener.onResult(SimpleResultListener.SimpleResult.RESULT_CANCELED, caller_tag);
	}
}
