/*
 * Stores the clicked button for which() and routes positive, negative and neutral clicks to their
 * own do-nothing methods for subclasses to override; other values are only stored.
 */
package com.draratro.ui;

import android.app.Dialog;

public abstract class DialogView$OnClickListenerAdapter implements DialogView$OnClickListener {

	/**
	 * Stays MIN_VALUE until the first click.
	 */
	private int mWhich = Integer.MIN_VALUE;

	@Override
	public void onClick(DialogView dialog, int which) {
		mWhich = which;
		switch (which) {
			case Dialog.BUTTON_POSITIVE: onPositive(dialog); break;
			case Dialog.BUTTON_NEGATIVE: onNegative(dialog); break;
			case Dialog.BUTTON_NEUTRAL: onNeutral(dialog); break; 
		}
	}
	
	public void onPositive(DialogView dialog) {
		// DO NOTHING
	}
	
	public void onNegative(DialogView dialog) {
		// DO NOTHING
	}
	
	public void onNeutral(DialogView dialog) {
		// DO NOTHING
	}

	public int which() {
		return mWhich;
	}
	
}
