/*
 * Confirmation dialog that asks whether to launch an app and reports the answer through a
 * DialogCallback. OK calls onConfirm, and the Cancel button, back key or a touch outside all call
 * onCancel. The first dismissal then calls onDismissed and drops the callback. The callback is
 * held only in a field, not in the arguments, so after the fragment is recreated it must be set
 * again with setCallback.
 */
package com.draratro.tvsideview.functions.remote.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.draratro.beamly.R;

public class AppLaunchDialogFragment extends DialogFragment {

	static final String TAG = AppLaunchDialogFragment.class.getSimpleName();

	DialogCallback callback;

	interface DialogCallback {
		void onConfirm();

		void onCancel();

		void onDismissed();
	}

	static AppLaunchDialogFragment newInstance(int msgId) {
		AppLaunchDialogFragment fragment = new AppLaunchDialogFragment();

		Bundle bundle = new Bundle();

		fragment.setArguments(bundle);
		return fragment;
	}

	private final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (callback != null) {
				callback.onConfirm();
			}
		}
	};

	private final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (callback != null) {
				callback.onCancel();
			}
		}
	};

	public static AppLaunchDialogFragment newInstance() {
		return new AppLaunchDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.IDMR_TEXT_CONFIRM_LAUNCH_APP).setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, positiveListener)
				.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, negativeListener).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (callback != null) {
							callback.onCancel();
						}
					}
				}).setCancelable(true).create();

		// Together with setCancelable(true), a touch outside cancels the dialog, which reaches the
		// OnCancelListener and so callback.onCancel, just like the Cancel button.
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (callback != null) {
			callback.onDismissed();
			// Cleared after the call so that a later dismissal reports nothing and the fragment no
			// longer refers to the caller.
			callback = null;
		}
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}
}
