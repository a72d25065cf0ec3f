/*
 * Prompts for a keyword in an alert dialog with a single-line text field capped at MAX_LENGTH
 * characters. When OK is pressed, it passes the trimmed text to an InputListener. OK starts
 * disabled, and afterTextChanged enables it only while the text is not blank. The dialog records
 * whether the screen is phone or tablet when built and dismisses itself when a configuration
 * change flips that state. onDestroy drops the field, button, listener and initial text.
 */
package app.keyword;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.draratro.tvsideview.R;
import com.draratro.util.ScreenUtil;

public class KeywordInputDialog extends DialogFragment implements DialogInterface.OnClickListener, TextWatcher {
    public static final String TAG = "a";
    public static final int MAX_LENGTH = 60;
    public EditText inputField;
    public Button positiveButton;
    public boolean isPhone;
    public InputListener listener;
    /**
     * Prefills the field when set; otherwise a hint is shown.
     */
    public String initialText;

    public interface InputListener {
        void onInput(String keyword);
    }

    public KeywordInputDialog() {
        this(null, null);
    }

    @SuppressLint({"ValidFragment"})
    public KeywordInputDialog(InputListener inputListener) {
        this(inputListener, null);
    }

    @SuppressLint({"ValidFragment"})
    public KeywordInputDialog(InputListener inputListener, String initialText) {
        this.listener = inputListener;
        this.initialText = initialText;
    }

    public final EditText createEditText(Context context) {
        EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Characters past MAX_LENGTH are dropped as they are typed or pasted.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        if (this.initialText == null) {
            editText.setHint(R.string.keyword_hint);
        } else {
            editText.setText(this.initialText, TextView.BufferType.EDITABLE);
        }
        return editText;
    }

    /**
     * positiveButton exists only after onCreateDialog has shown the dialog, so this must not run
     * earlier.
     */
    public final void setPositiveEnabled(boolean enabled) {
        this.positiveButton.setEnabled(enabled);
    }

    public void afterTextChanged(Editable editable) {
        boolean enabled;
        // OK is only enabled for non-blank input
        if (editable == null || editable.toString() == null || editable.toString().trim().isEmpty()) {
            enabled = false;
        } else {
            enabled = true;
        }
        setPositiveEnabled(enabled);
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Dismiss when the screen switches between phone and tablet layout
        if (getActivity() != null && this.isPhone != (this.isPhone = ScreenUtil.isPhoneScreen(getActivity()))) {
            dismissAllowingStateLoss();
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.inputField = createEditText(getActivity());
        // Attached after createEditText, so prefilled text does not trigger afterTextChanged
        // before positiveButton exists.
        this.inputField.addTextChangedListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.keyword_input_title);
        builder.setView(this.inputField);
        builder.setPositiveButton(R.string.dialog_ok_label, this);
        builder.setNegativeButton(R.string.dialog_cancel_label, this);
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // AlertDialog.getButton returns a button only once the dialog has been created, so the
        // dialog is shown before the button is read.
        dialog.show();
        this.positiveButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        // OK starts disabled even with prefilled text; editing the field enables it.
        setPositiveEnabled(false);
        this.isPhone = ScreenUtil.isPhoneScreen(getActivity());
        return dialog;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                if (this.listener != null) {
                    // Surrounding whitespace is trimmed, and the length filter means the listener
                    // receives at most MAX_LENGTH characters.
                    this.listener.onInput(this.inputField.getText().toString().trim());
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public void onDestroy() {
        super.onDestroy();
        this.inputField = null;
        this.positiveButton = null;
        this.listener = null;
        this.initialText = null;
    }

    public void onPause() {
        super.onPause();
    }
}
