/*
 * Shows a cancellable dialog with one zip code field, and its OK button is enabled only while
 * ChannelsUtils.isValidZipcode accepts the text. Callers create it through newInstance, which
 * stores the listener in a static field shared by every instance and puts the country and default
 * zip code into the fragment arguments. OK passes the text to onZipCodeSubmitted. The Cancel
 * button, and a cancel by back key or outside touch, call onDismissed. Each path clears the static
 * listener after notifying it, so only the first of these outcomes reaches the caller.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.util.Strings;

/**
 * 郵便番号を入力するためのダイアログ
 */
public class ZipCodeDialogFragment extends DialogFragment {

    /**
     * Static, so it outlives any one fragment instance, and a later newInstance call replaces it.
     */
    public static ZipCodeListener listener;

    public interface ZipCodeListener {
        void onZipCodeSubmitted(String powServiceProvider);
        void onDismissed();
    }

    public static ZipCodeListener getListener() {
        return listener;
    }

    public static ZipCodeListener setListener(ZipCodeListener listener) {
        return ZipCodeDialogFragment.listener = listener;
    }

    private static final String ARG_COUNTRY = "refresh_channels_by_zipcode";
    private static final String ARG_DEFAULT_ZIP_CODE = "refresh_channels_by_zipcode_edittext_hint";

    /**
     * The listener is stored before the fragment exists, and the two strings become arguments that
     * onCreateDialog reads back.
     */
    public static ZipCodeDialogFragment newInstance(@NonNull ZipCodeListener listener, @NonNull String aCountry, @NonNull String aDefaultZipCode) {
        ZipCodeDialogFragment.listener = listener;
        ZipCodeDialogFragment fragment = new ZipCodeDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COUNTRY, aCountry);
        args.putString(ARG_DEFAULT_ZIP_CODE, aDefaultZipCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reached for a cancel such as the back key or a touch outside the dialog, which
     * setCancelable(true) allows; the negative button does not come through here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        ZipCodeListener l = getListener();

        if (l == null) {
            return;
        }

        l.onDismissed();
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments() is non-null only when the fragment was built by newInstance, and a null
        // country would fail at the equals call below.
        String refresh_channels_by_zipcode = getArguments().getString(ARG_COUNTRY);
        String refresh_channels_by_zipcode_edittext_hint = getArguments().getString(ARG_DEFAULT_ZIP_CODE);

        final EditText editText = ChannelsUtils.createZipcodeEditText(getActivity(), refresh_channels_by_zipcode, refresh_channels_by_zipcode_edittext_hint);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // Only the exact lowercase "us" picks postal_code_title; any other value, including "US",
        // gets zip_code_title.
        if (refresh_channels_by_zipcode.equals("us")) {
            dialogBuilder.setTitle(R.string.postal_code_title);
        } else {
            dialogBuilder.setTitle(R.string.zip_code_title);
        }

        dialogBuilder.setView(editText);
        // OKボタン
        dialogBuilder.setPositiveButton(R.string.dialog_ok_label, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int id) {

                // Read at click time, so the listener gets the text as it stands then, after it
                // passes through Strings.toUpperCaseEngCheck.
                final String zipCode = Strings.toUpperCaseEngCheck(editText.getText().toString());

                ZipCodeListener l = getListener();

                if (l == null) {
                    return;
                }

                l.onZipCodeSubmitted(zipCode);
                setListener(null);
            }
        });
        // キャンセルボタン
        dialogBuilder.setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int id) {

                ZipCodeListener l = getListener();

                if (l == null) {
                    return;
                }

                l.onDismissed();
                setListener(null);
            }
        });
        final AlertDialog dialog = dialogBuilder.create();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String zipcode = s.toString();
                // Runs after every edit, so the button follows the field as the user types or
                // deletes.
                if (ChannelsUtils.isValidZipcode(zipcode)) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // show() must come before getButton, which returns the buttons only once the dialog has
        // been created.
        dialog.show();
        // Sets the starting state from whatever text the field begins with, since the watcher
        // fires only on later edits.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(ChannelsUtils.isValidZipcode(editText.getText().toString()));
        return dialog;
    }

}
