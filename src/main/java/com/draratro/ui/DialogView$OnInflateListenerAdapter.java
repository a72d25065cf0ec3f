/*
 * Inflate listener that returns the inflated view unchanged.
 */
package com.draratro.ui;

import android.view.View;

public class DialogView$OnInflateListenerAdapter implements DialogView$OnInflateListener {

	@Override
	public View onInflate(View view) {
		return view;
	}

}
