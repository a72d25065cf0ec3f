/*
 * Asks for a zip or postal code in a single edit field that ChannelsUtils builds for the given
 * country and current code. Both values travel in the arguments bundle. The OK and cancel buttons
 * use listener objects given this dialog and the field, and a text watcher is attached with the
 * built dialog. A back or outside dismissal reaches onCancel, which notifies the static
 * ZipCodeListener once.
 */
package com.draratro.tvsideview.functions.settings.channels.refreshchannels.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.draratro.beamly.R;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;

public class RefreshFromZipCodeDialog extends DialogFragment {

    public interface ZipCodeListener {
        void onZipCodeEntered(String zipCode);

        void onDialogCancelled();
    }

    static ZipCodeListener listener;

    public static RefreshFromZipCodeDialog newInstance(ZipCodeListener listener,
                                                       String countryCode, String zipCode) {
        RefreshFromZipCodeDialog.listener = listener;
        RefreshFromZipCodeDialog dialog = new RefreshFromZipCodeDialog();

        Bundle bundle = new Bundle();
        // Despite the key name, this entry holds the country code; the current code goes under the
        // edittext_hint key.
        bundle.putString("refresh_channels_by_zipcode", countryCode);
        bundle.putString("refresh_channels_by_zipcode_edittext_hint", zipCode);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String countryCode = getArguments().getString("refresh_channels_by_zipcode");
        String zipCode = getArguments().getString("refresh_channels_by_zipcode_edittext_hint");


        final EditText zipCodeEdtxt = ChannelsUtils.createZipCodeEditText(getActivity(), countryCode, zipCode);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // countryCode must not be null here; only the exact value us gives the zip code title, and
        // any other code gives the postal code title.
        if (countryCode.equals("us")) {
            builder.setTitle(R.string.IDMR_TEXT_SETTINGS_ZIP_CODE);
        } else {
            builder.setTitle(R.string.IDMR_TEXT_SETTINGS_POSTAL_CODE);
        }
        builder.setView(zipCodeEdtxt);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new ZipCodeOkListener(this,
                zipCodeEdtxt));
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new ZipCodeCancelListener(this));

        final AlertDialog zipCodeDialog = builder.create();

        // Attached after create so the watcher can be given the built dialog.
        zipCodeEdtxt.addTextChangedListener(new ZipCodeTextWatcher(this, zipCodeDialog));

        zipCodeDialog.setCancelable(true);
        // Keeps the soft keyboard shown while the dialog is up, so the code can be typed at once.
        zipCodeDialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        zipCodeDialog.show();

        return zipCodeDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDialogCancelled();
            // Cleared after the first cancel, so later cancels notify nobody until newInstance
            // sets a new listener.
            listener = null;
        }
    }
}
