/*
 * A DialogFragment whose dialog comes from a DialogView$Builder. newInstance gives the fragment
 * the builder's arguments bundle and writes the factory into it, so a fragment recreated by the
 * system can ask the factory for its builder in onCreateDialog. Dismissal tells the factory first,
 * and destruction outside a configuration change runs and clears the builder's dismiss listeners.
 */
package com.draratro.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogView extends DialogFragment {

	private DialogView$Builder mBuilder;
	/**
	 * Read by Dialogs.dismiss, which leaves paused dialogs in place.
	 */
	private boolean mPaused = false;
	
	public DialogView() {
		super();
	}
	
	public static DialogView$Builder builder(Context context) {
		return new DialogView$Builder(context);
	}

	public static DialogView$Builder builder(Context context, int theme) {
		return new DialogView$Builder(context, theme);
	}
	
	public static DialogView newInstance(DialogView$Builder builder) {
		DialogView fragment = new DialogView();
		// Arguments must be set first, because builder(builder) writes the factory into them.
		fragment.setArguments(builder.arguments());
		fragment.builder(builder);
		return fragment;
	}
	
	public boolean isPaused() {
		return mPaused;
	}
	
	@Override
	public void dismiss() {
		if (mBuilder != null && mBuilder.mFactory != null) {
			mBuilder.mFactory.onDismiss(this);
		}
		super.dismiss();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// After recreation mBuilder is null, so the factory from the arguments looks the builder
		// up; without one the fragment dismisses itself and returns the default Dialog.
		DialogView$Factory factory = getArguments().getParcelable(DialogView$Factory.ARGUMENT_KEY);
		if (mBuilder == null && factory != null) {
			mBuilder = factory.newDialogViewBuilder(this);
			if (mBuilder == null) {
				dismiss(); 
			}
		}
		return mBuilder != null ? mBuilder.create() : super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		mPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		mPaused = false;
	}

	@Override
	public void onDestroy() {
		// Skipped during a configuration change, leaving the listeners on the builder.
		if (mBuilder != null && !getActivity().isChangingConfigurations()) {
			for (DialogView$OnDismissListener listener : mBuilder.mOnDismissListeners) {
				listener.onDismiss(this);
			}
			mBuilder.mOnDismissListeners.clear();
		}
		super.onDestroy();
	}

	public DialogView builder(DialogView$Builder builder) {
		mBuilder = builder;
		getArguments().putParcelable(DialogView$Factory.ARGUMENT_KEY, mBuilder.mFactory);
		return this;
	}
	
	protected DialogView$Builder builder() {
		return mBuilder;
	}
	
}
