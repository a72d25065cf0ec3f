/*
 * Asks for a zip code in a dialog whose body is an EditText prefilled with the current code and
 * given a hint. Both strings travel in the fragment arguments, while the listener is held in a
 * static field set by create. OK hands the EditText to ZipCodeOkListener so it can read the typed
 * value. Cancel, or any other cancel of the dialog, reports to the listener.
 */
package com.draratro.tvsideview.newsettings.channels.refreshchannels.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.draratro.tvsideview.newsettings.channels.ChannelSettings;
import com.draratro.tvsideview.phone.R;

public class RefreshFromZipCodeDialog extends SherlockDialogFragment {

    static ZipCodeListener listener;

    public static RefreshFromZipCodeDialog create(ZipCodeListener lis, String currentZipCode, String editTextHint) {

        listener = lis;
        RefreshFromZipCodeDialog dialog = new RefreshFromZipCodeDialog();

        Bundle args = new Bundle();

        args.putString("refresh_channels_by_zipcode", currentZipCode);
        args.putString("refresh_channels_by_zipcode_edittext_hint", editTextHint);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String currentZipCode = getArguments().getString("refresh_channels_by_zipcode");
        String editTextHint = getArguments().getString("refresh_channels_by_zipcode_edittext_hint");
        // The same EditText instance is placed in the dialog and given to ZipCodeOkListener below,
        // so the OK handler reads exactly what the user typed.
        EditText box = ChannelSettings.createZipCodeEditText(getActivity(), currentZipCode, editTextHint);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.IDMR_TEXT_SETTINGS_ZIP_CODE);
        builder.setView(box);

        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new ZipCodeOkListener(this, box));

        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new ZipCodeCancelListener(this));

        AlertDialog dialog = builder.create();

        dialog.setCancelable(true);
        Window w = dialog.getWindow();
        // Set before show so the soft keyboard opens with the dialog and the user can type without
        // first tapping the field.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Checked here because the static listener stays null if the fragment was made without
        // create.
        if (listener != null) {
            listener.onZipCodeCanceled();
        }
    }

}
