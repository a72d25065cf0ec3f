/*
 * Shared base for the queue tasks. Each subclass runs its request in doInBackground, and this
 * class maps the Boolean outcome to a SimpleResult and passes it to the listener set beforehand.
 */
package com.draratro.sel.espresso.io.service;

import android.os.AsyncTask;

public abstract class QueueHandler$BaseQueueTask extends AsyncTask<String, Void, Boolean> {
	private SimpleResultListener listener = null;
	private String caller_tag = null;
	
	/**
	 * Call this before execute, or no result is delivered. It returns this so the calls can be
	 * chained.
	 */
	public QueueHandler$BaseQueueTask setListener(SimpleResultListener lis, String tag) {
		listener = lis;
		caller_tag = tag;
		return this;
	}
	
    @Override
    protected void onPostExecute(Boolean result_success) {
    	SimpleResultListener.SimpleResult result = SimpleResultListener.SimpleResult.RESULT_SUCCESS;
    	// true maps to RESULT_SUCCESS and false to RESULT_FAILED.
    	if(!result_success)
    		result = SimpleResultListener.SimpleResult.RESULT_FAILED;
    	
    	if(listener != null)
    		listener.onResult(result, caller_tag);
    }
}
