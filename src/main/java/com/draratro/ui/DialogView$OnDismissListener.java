/*
 * Notified with the DialogView from DialogView.onDestroy.
 */
package com.draratro.ui;

public interface DialogView$OnDismissListener {
	
	public void onDismiss(DialogView dialog);

}
