/*
 * Adds do-nothing dismiss and pass-through inflate callbacks to the click adapter.
 */
package com.draratro.ui;

import android.view.View;

public abstract class DialogView$ListenerAdapter extends DialogView$OnClickListenerAdapter implements DialogView$Listener {

	@Override
	public void onDismiss(DialogView dialog) {
		// DO NOTHING
	}

	@Override
	public View onInflate(View view) {
		return view;
	}
	
}
