/*
 * Asks the user for one keyword of at most 60 characters and reports it to a KeywordAddListener
 * when OK is pressed. onCreateDialog builds an AlertDialog around a single EditText, shows it so
 * its OK button can be fetched, and starts with OK disabled. afterTextChanged then enables OK only
 * while the text has non-whitespace content. The fragment itself is the click and text listener,
 * and onDestroy drops every reference it holds.
 */
package com.draratro.tvsideview.functions.watchnow.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.draratro.tvsideview.phone.R;

public class AddKeywordDialogFragment extends SherlockDialogFragment implements DialogInterface.OnClickListener, TextWatcher {
    private static final int MAX_KEYWORD_LENGTH = 60;

    private KeywordAddListener listener;
    private String keyword;
    private EditText editText;
    private Button positiveButton;

    public AddKeywordDialogFragment() {
        this(null, null);
    }

    public AddKeywordDialogFragment(KeywordAddListener listener) {
        this(listener, null);
    }

    /**
     * When inputString is non-null it is placed in the field as editable text instead of the hint.
     * The listener may be null, in which case OK only closes the dialog.
     */
    public AddKeywordDialogFragment(KeywordAddListener listener, String inputString) {
        this.listener = listener;
        this.keyword = inputString;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        editText = createEditText(getActivity());
        editText.addTextChangedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.IDMR_TEXT_KEYWORD);
        builder.setView(editText);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, this);
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, this);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        // Keeps the soft keyboard open while the dialog is up, so typing can start at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The dialog is shown here because AlertDialog creates its buttons only when shown. Before
        // that, getButton would return null and setPositiveEnabled would fail.
        dialog.show();

        positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        setPositiveEnabled(false);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editText = null;
        positiveButton = null;
        listener = null;
        keyword = null;
    }

    private EditText createEditText(Context context) {
        EditText editText = new EditText(context);
        editText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        // The length filter cuts off typed or pasted text beyond 60 characters, so the listener
        // never receives a longer string.
        InputFilter.LengthFilter filter = new InputFilter.LengthFilter(MAX_KEYWORD_LENGTH);
        editText.setFilters(new InputFilter[] { filter });

        if (keyword == null) {
            editText.setHint(R.string.IDMR_TEXT_MSG_INPUT_KEYWORD);
        }
        else {
            editText.setText(keyword, EditText.BufferType.EDITABLE);
        }

        return editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                if (listener != null) {
                    // The text is passed as typed, with any leading or trailing spaces; only the
                    // enabling check trims it. Cancel needs no case, since the dialog closes on
                    // either button.
                    listener.addKeyword(editText.getText().toString());
                }
                break;
        }
    }

    private void setPositiveEnabled(boolean enabled) {
        positiveButton.setEnabled(enabled);
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean enabled = false;
        if (s != null) {
            String str = s.toString();
            // For example, "  " trims to empty and keeps OK disabled, while " a" enables it.
            if (str != null && !str.trim().isEmpty()) {
                enabled = true;
            }
        }
        setPositiveEnabled(enabled);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
