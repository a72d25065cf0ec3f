package com.draratro.tvsideview.functions.watchnow.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ToastUtil;

public class DeleteKeywordDialogFragment extends SherlockDialogFragment implements DialogInterface.OnClickListener {
    private static final String ARG_KEYWORD = "keyword";
    private KeywordDeleteListener listener;

    /**
     * With the default constructor, both listener and keyword are null, so the message is
     * formatted with a null keyword and OK deletes nothing. When the system recreates the dialog it
     * restores the arguments, so the keyword is back but the listener stays null.
     */
    public DeleteKeywordDialogFragment() {
        this(null, null);
    }

    public DeleteKeywordDialogFragment(KeywordDeleteListener listener) {
        this(listener, null);
    }

    public DeleteKeywordDialogFragment(KeywordDeleteListener listener, String inputString) {
        this.listener = listener;
        // The keyword travels in the arguments, so a dialog the system recreates still names it.
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, inputString);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getResources().getString(R.string.IDMR_TEXT_DELTE_MESSAGE, getArguments().getString(ARG_KEYWORD)));
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, this);
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, this);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener means a click arriving after destroy deletes nothing and shows no
        // toast.
        listener = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                if (listener != null) {
                    listener.deleteKeyword();
                    // The toast appears only when a delete was actually requested.
                    ToastUtil.showToast(getActivity(), R.string.IDMR_TEXT_MSG_DELETE_KEYWORD_FINISH, 0);
                }
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                break;
        }
    }
}
