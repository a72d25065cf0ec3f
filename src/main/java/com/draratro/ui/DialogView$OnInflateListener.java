/*
 * Gets the inflated custom layout and returns the view to show.
 */
package com.draratro.ui;

import android.view.View;

public interface DialogView$OnInflateListener {
	
	public View onInflate(View view);
	
}
