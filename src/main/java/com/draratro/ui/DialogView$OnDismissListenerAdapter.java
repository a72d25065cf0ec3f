/*
 * Dismiss listener that ignores the call, for subclassing.
 */
package com.draratro.ui;

public class DialogView$OnDismissListenerAdapter implements DialogView$OnDismissListener {

	@Override
	public void onDismiss(DialogView dialog) {
		// DO NOTHING
	}

}
