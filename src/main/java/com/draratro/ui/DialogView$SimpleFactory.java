/*
 * Caches each builder by its tag when making the fragment, looks it up by the fragment's tag when
 * the fragment is recreated, and drops it on dismissal. Having no fields, it writes nothing to a
 * parcel, and its creator returns a fresh instance.
 */
package com.draratro.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogView$SimpleFactory implements DialogView$Factory {
	
	public static final Parcelable.Creator<DialogView$SimpleFactory> CREATOR = 
			new DialogViewSimpleFactoryCreator();
				
	@Override
	public DialogView newDialogView(DialogView$Builder builder) {
		Dialogs.instance().builderCache().put(builder);
		return doNewDialogView(builder);
	}

	/**
	 * Override point for another DialogView type; the builder is already cached.
	 */
	protected DialogView doNewDialogView(DialogView$Builder builder) {
		return DialogView.newInstance(builder);
	}

	@Override
	public DialogView$Builder newDialogViewBuilder(DialogView dialog) {
		return Dialogs.instance().builderCache().get(dialog.getTag());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
	}

	@Override
	public void onDismiss(DialogView dialog) {
		DialogView$Builder builder = dialog.builder();
		if (builder != null) {
			Dialogs.instance().builderCache().remove(builder);
		}
	}
	
}
