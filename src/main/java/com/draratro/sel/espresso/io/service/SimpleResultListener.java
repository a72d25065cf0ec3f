/*
 * Callback that receives a success, failure or cancel outcome together with a name.
 */
package com.draratro.sel.espresso.io.service;

public interface SimpleResultListener {

	public enum SimpleResult{
		/** RESULT_SUCCESS */
		RESULT_SUCCESS,
		/** RESULT_FAILED */
		RESULT_FAILED,
		/** RESULT_CANCELED */
		RESULT_CANCELED
	}

  void onResult(SimpleResult result, String name);
}
