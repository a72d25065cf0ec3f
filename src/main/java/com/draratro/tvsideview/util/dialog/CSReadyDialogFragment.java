/*
 * Shows a notice with OK and Cancel buttons that both only dismiss it. show adds the fragment
 * under the class's simple name as tag, through a transaction committed with state loss allowed.
 * It can therefore be called after the activity has saved its state.
 */
package com.draratro.tvsideview.util.dialog;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.util.Logger;

public class CSReadyDialogFragment extends DialogFragment {

    private static final String TAG = CSReadyDialogFragment.class.getSimpleName();

    public static void show(FragmentManager fm) {
        CSReadyDialogFragment dialog = new CSReadyDialogFragment();

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.IDMR_TEXT_MSG_CS_READY);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new ReadyOkClickListener(this));
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new ReadyCancelClickListener(this));
        // create() only builds the dialog; DialogFragment shows it itself once the fragment is
        // shown.
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // If no dialog exists, dialog mode is turned off before the base call, because the base
        // onActivityCreated otherwise works on the dialog it expects to hold.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * The notice only informs; both buttons close it.
     */
    static class ReadyOkClickListener implements DialogInterface.OnClickListener {

        private final CSReadyDialogFragment fragment;

        ReadyOkClickListener(CSReadyDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Same action as the OK listener, kept as its own type for the negative button.
     */
    static class ReadyCancelClickListener implements DialogInterface.OnClickListener {

        private final CSReadyDialogFragment fragment;

        ReadyCancelClickListener(CSReadyDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            fragment.dismissAllowingStateLoss();
        }
    }
}
