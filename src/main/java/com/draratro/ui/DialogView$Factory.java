/*
 * Creates fragments from builders, finds a builder again for a recreated fragment, and hears
 * dismissals.
 */
package com.draratro.ui;

import android.os.Parcelable;

public interface DialogView$Factory extends Parcelable {

	public final static String ARGUMENT_KEY = "factory";

	public DialogView newDialogView(DialogView$Builder builder);
	
	public DialogView$Builder newDialogViewBuilder(DialogView dialog);
	
	public void onDismiss(DialogView dialog);
	
}
