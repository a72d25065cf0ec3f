/*
 * Receives a button click with the DialogView and the button constant.
 */
package com.draratro.ui;

public interface DialogView$OnClickListener {
	
	public void onClick(DialogView dialog, int which);

}
