/*
 * Adapts a DialogView$OnClickListener to the platform button callback, passing the builder's
 * mDialog, set by build(), instead of the DialogInterface; a null listener makes clicks no-ops.
 */
package com.draratro.ui;

import android.content.DialogInterface;

final class DialogViewBuilderOnClickListenerWrapper implements DialogInterface.OnClickListener {
	
	private final DialogView$OnClickListener mListener;
	final DialogView$Builder builder;
	
	public DialogViewBuilderOnClickListenerWrapper(DialogView$Builder builder, DialogView$OnClickListener listener) {
		this.builder = builder;
		mListener = listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mListener != null) {
			mListener.onClick(builder.mDialog, which);
		}
	}

}
