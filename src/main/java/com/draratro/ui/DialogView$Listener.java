/*
 * Joins the click, dismiss and inflate callbacks in one type.
 */
package com.draratro.ui;

public interface DialogView$Listener extends DialogView$OnClickListener, DialogView$OnDismissListener, DialogView$OnInflateListener {
	
}
