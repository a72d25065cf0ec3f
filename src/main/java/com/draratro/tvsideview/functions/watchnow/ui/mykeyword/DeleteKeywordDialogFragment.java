/*
 * Asks the user to confirm deleting one keyword, named in the message, and reports a confirmed
 * delete to a KeywordDeleteListener. The keyword is kept in the fragment arguments and read back
 * when the dialog is built; the listener is held only in a field. Like the add dialog, it closes
 * itself when the screen switches between phone and tablet layout.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.draratro.beamly.R;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.util.ScreenUtil;

public class DeleteKeywordDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String ARG_KEYWORD = "keyword";

    private KeywordDeleteListener listener;

    /**
     * Used by the system when recreating; the keyword argument is then null and no listener is
     * set, so OK only disables its button.
     */
    public DeleteKeywordDialogFragment() {
        this(null, null);
    }

    @SuppressLint("ValidFragment")
    public DeleteKeywordDialogFragment(KeywordDeleteListener listener) {
        this(listener, null);
    }

    @SuppressLint("ValidFragment")
    public DeleteKeywordDialogFragment(KeywordDeleteListener listener, String k) {
        this.listener = listener;
        // The keyword travels in the arguments, so a dialog the system recreates still names it.
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, k);
        setArguments(args);
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // The stored keyword fills the format argument of the delete message string.
        alertDialogBuilder.setMessage(getActivity().getResources().getString(R.string.IDMR_TEXT_DELTE_MESSAGE, getArguments().getString(ARG_KEYWORD)));
        alertDialogBuilder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, this);
        alertDialogBuilder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, this);

        AlertDialog delAlert = alertDialogBuilder.create();

        delAlert.setCancelable(true);
        delAlert.show();

        phoneScreen = (ScreenUtil.isPhoneScreen(getActivity()));

        return delAlert;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        listener = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The completion toast appears only when a listener received the delete. OK is
                // then disabled on the dialog passed in, whatever the listener state, so it cannot
                // fire again.
                if (listener != null) {
                    listener.onKeywordDeleted();
                    ToastHelper.show(getActivity(), R.string.IDMR_TEXT_MSG_DELETE_KEYWORD_FINISH, Toast.LENGTH_SHORT);
                }

                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                break;
        }
    }

    private boolean phoneScreen;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getActivity() != null) {
            boolean lastPhoneScreen = phoneScreen;
            phoneScreen = (ScreenUtil.isPhoneScreen(getActivity()));

            // A rotation that keeps the phone or tablet classification leaves the dialog open.
            if (lastPhoneScreen != phoneScreen) {
                dismissAllowingStateLoss();
            }
        }
    }

    public interface KeywordDeleteListener {
        public void onKeywordDeleted();
    }
}
