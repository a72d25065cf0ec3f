/*
 * Shows a modal text prompt for one keyword and passes the trimmed text to a KeywordAddListener
 * when OK is pressed. The edit field is built first and the dialog is shown. Only then is its OK
 * button fetched, since the button is looked up on the shown dialog. The fragment watches its own
 * edit field and keeps OK enabled only while the trimmed text is non-empty. It closes itself when
 * the screen switches between phone and tablet layout.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draratro.beamly.R;
import com.draratro.util.ScreenUtil;

public class AddKeywordDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, TextWatcher {

    private static final String TAG = AddKeywordDialogFragment.class.getSimpleName();

    /**
     * Input beyond 60 characters is cut off by the LengthFilter in createEditText, so the listener
     * never receives a longer keyword.
     */
    private static final int MAX_KEYWORD_LENGTH = 60;

    private KeywordAddListener listener;

    private String initialKeyword;

    private EditText editText;

    private Button positiveButton;

    /**
     * The system uses this constructor when it recreates the dialog; the listener is then null, so
     * OK adds nothing.
     */
    public AddKeywordDialogFragment() {
        this(null, null);
    }

    @SuppressLint("ValidFragment")
    public AddKeywordDialogFragment(KeywordAddListener listener) {
        this(listener, null);
    }

    @SuppressLint("ValidFragment")
    public AddKeywordDialogFragment(KeywordAddListener listener, String initialKeyword) {
        this.listener = listener;
        this.initialKeyword = initialKeyword;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        editText = createEditText(getActivity());
        // The watcher is attached after createEditText has set any initial keyword, so OK starts
        // disabled until the first edit leaves non-blank text.
        editText.addTextChangedListener(this);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.IDMR_TEXT_KEYWORD);
        alertDialogBuilder.setView(editText);
        alertDialogBuilder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, this);
        alertDialogBuilder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, this);

        AlertDialog addAlert = alertDialogBuilder.create();
        addAlert.setCancelable(true);
        addAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        addAlert.show();

        // getButton is called after show() so the dialog has created its buttons;
        // setPositiveEnabled depends on this field being set.
        positiveButton = addAlert.getButton(AlertDialog.BUTTON_POSITIVE);
        setPositiveEnabled(false);

        phoneScreen = (ScreenUtil.isPhoneScreen(getActivity()));

        return addAlert;
    }

    @Override
    public void onCancel(DialogInterface d) {
        super.onCancel(d);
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
        initialKeyword = null;
    }

    private EditText createEditText(Context context) {

        EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_KEYWORD_LENGTH)});
        if (initialKeyword == null) {
            editText.setHint(R.string.IDMR_TEXT_MSG_INPUT_KEYWORD);
        } else {
            editText.setText(this.initialKeyword, TextView.BufferType.EDITABLE);
        }

        return editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (listener != null) {
                    // Surrounding spaces are trimmed, so "  news " arrives as "news"; the cancel
                    // button and other values fall through with no action.
                    listener.onKeywordAdded(editText.getText().toString().trim());
                }
                break;
        }
    }

    private void setPositiveEnabled(boolean enable) {
        positiveButton.setEnabled(enable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        boolean enable = false;

        if (s != null) {
            String msg = s.toString();

            // Whitespace-only text counts as empty: "   " disables OK, while " a " enables it.
            if (msg == null || msg.trim().isEmpty()) {
                enable = false;
            } else {
                enable = true;
            }
        }

        setPositiveEnabled(enable);
    }

    private boolean phoneScreen;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getActivity() != null) {
            boolean lastPhoneScreen = phoneScreen;
            phoneScreen = (ScreenUtil.isPhoneScreen(getActivity()));

            // Only a change between phone and tablet classification dismisses the dialog; a
            // rotation that keeps the same classification leaves it open.
            if (lastPhoneScreen != phoneScreen) {
                dismissAllowingStateLoss();
            }
        }
    }

    public interface KeywordAddListener {
        public void onKeywordAdded(String keyword);
    }
}
