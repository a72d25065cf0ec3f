/*
 * Shows a cancelable spinner with a message and reports a back-key cancel to a listener. The
 * listener is a static field set by the factory methods. The latest call to newInstance or
 * newInstanceWithListener therefore decides which listener any shown instance reports to. A key
 * listener on the dialog handles back itself, notifies that listener and dismisses the fragment.
 */
package com.draratro.tvsideview.util.dialog;

import android.view.KeyEvent;
import android.content.DialogInterface;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressMessageDialogFragment extends DialogFragment {

    private static final String MESSAGE_KEY = "dialog:message";

    /**
     * Shared by all instances; newInstance clears it and newInstanceWithListener replaces it.
     */
    static ProgressCancelListener listener;

    public static interface ProgressCancelListener {
        public void onCancelled();
    }

    public static ProgressMessageDialogFragment newInstance(String message) {
        ProgressMessageDialogFragment frag = new ProgressMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        frag.setArguments(args);
        listener = null;
        return frag;
    }

    public static ProgressMessageDialogFragment newInstanceWithListener(String message, ProgressCancelListener listener) {
        ProgressMessageDialogFragment frag = new ProgressMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        frag.setArguments(args);
        ProgressMessageDialogFragment.listener = listener;
        return frag;
    }


    ProgressDialog progressDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        String message = getArguments().getString(MESSAGE_KEY);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // Touches outside do not cancel; the back key is handled by ProgressKeyListener.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new ProgressKeyListener(this));
        progressDialog.show();

        return progressDialog;
    }


    /**
     * The back key cancels the dialog; the shared listener, if any, hears of it.
     */
    static class ProgressKeyListener implements DialogInterface.OnKeyListener {

        private final ProgressMessageDialogFragment fragment;

        ProgressKeyListener(ProgressMessageDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Acts on the key release only, and returning true consumes it so the dialog's own
            // back handling does not run for it. Other keys return false and keep their default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (listener != null) {
                    listener.onCancelled();
                }
                // Dismisses whether or not a listener is set, even after the activity has saved
                // its state.
                fragment.dismissAllowingStateLoss();
                return true;
            }
            return false;
        }
    }
}
