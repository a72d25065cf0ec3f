/*
 * Error dialog that shows the string resource passed to newInstance, with a single OK button, and
 * tells an optional ErrorCallback once when it is dismissed.
 */
package com.draratro.tvsideview.functions.remote.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.draratro.beamly.R;

public class ErrorDialogFragment extends DialogFragment {

	private static final String ARG_MSG_ID = "msg_id";

	private ErrorCallback callback;

	interface ErrorCallback {
		void onErrorDismissed();
	}

	static ErrorDialogFragment newInstance(int msgId) {
		ErrorDialogFragment fragment = new ErrorDialogFragment();

		Bundle bundle = new Bundle();
		// The message ID travels in the arguments, so a recreated dialog shows it again; the
		// callback is a plain field and does not survive recreation.
		bundle.putInt(ARG_MSG_ID, msgId);

		fragment.setArguments(bundle);
		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// A missing key reads as 0, which getString rejects, so the fragment must come from
		// newInstance.
		int message = bundle.getInt(ARG_MSG_ID);

		return new AlertDialog.Builder(getActivity()).setMessage(getString(message)).setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null).setCancelable(true)
				.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (callback != null) {
			callback.onErrorDismissed();
			// Cleared so that only the first dismissal reports.
			callback = null;
		}
	}

	public void setCallback(ErrorCallback callback) {
		this.callback = callback;
	}
}
