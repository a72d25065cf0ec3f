/*
 * Shows an error message with a Retry button and reports the user's choice through
 * ChannelsErrorListener. show stores the message in the arguments and the listener in a field,
 * then adds the fragment with a commit that tolerates state loss. Retry calls onRetry. A cancel of
 * the dialog reaches onCancel, which forwards it to onCancel2.
 */
package com.draratro.tvsideview.util.dialog;

import android.app.AlertDialog;

import app.dialog.ConfirmDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.draratro.beamly.R;

public class ChannelsErrorDialogFragment extends DialogFragment {

    private static final String MESSAGE_KEY = "dialog:message";

    /**
     * onRetry follows the Retry button, and onCancel2 follows a cancel of the dialog.
     */
    public static interface ChannelsErrorListener {
        public void onRetry();
        public void onCancel2();
    }

    /**
     * Set only through setListener and kept in memory rather than in the arguments; every use
     * checks it for null.
     */
    ChannelsErrorListener listener;

    public void setListener(ChannelsErrorListener listener) {
        this.listener = listener;
    }

    public static void show(FragmentActivity activity, String msg, ChannelsErrorListener listener) {
        ChannelsErrorDialogFragment frag = new ChannelsErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, msg);
        frag.setArguments(args);
        frag.setCancelable(true);
        frag.setListener(listener);

        FragmentManager fragMan = activity.getSupportFragmentManager();
        FragmentTransaction fragTransact = fragMan.beginTransaction();
        // Added with a null tag, so separate calls add separate fragments.
        fragTransact.add(frag, null);
        fragTransact.commitAllowingStateLoss();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ConfirmDialog builder = new ConfirmDialog(getActivity());

        // Assumes the arguments were set, as show does; the message is null if null was passed to
        // show.
        String msg = getArguments().getString(MESSAGE_KEY);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.IDMR_TEXT_RETRY, new RetryClickListener(this));

        AlertDialog dialog = builder.show();

        // Touches outside do not cancel; since the fragment is cancelable, the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DismissCancelListener(this));

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.onCancel2();
    }


    static class RetryClickListener implements DialogInterface.OnClickListener {

        private final ChannelsErrorDialogFragment fragment;

        RetryClickListener(ChannelsErrorDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Retry only notifies the listener; this listener does not dismiss the fragment
            // itself.
            if (fragment.listener != null) fragment.listener.onRetry();
        }
    }

    /**
     * The dialog is added by the fragment itself, so its cancel is passed on to onCancel.
     */
    static class DismissCancelListener implements DialogInterface.OnCancelListener {

        private final ChannelsErrorDialogFragment fragment;

        DismissCancelListener(ChannelsErrorDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            fragment.onCancel(dialog);
        }
    }
}
