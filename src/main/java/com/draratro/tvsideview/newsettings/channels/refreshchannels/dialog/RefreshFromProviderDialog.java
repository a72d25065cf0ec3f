/*
 * Shows a single-choice list of caller-supplied names with one row preselected. The title says
 * country settings or provider depending on a static mode flag. create stores the names and index
 * in the fragment arguments and the listener in a static field. onCreateDialog reads them back and
 * wires selection and Cancel to the provider listener classes. Cancelling in other ways reports
 * through onProviderCanceled.
 */
package com.draratro.tvsideview.newsettings.channels.refreshchannels.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.draratro.tvsideview.phone.R;

public class RefreshFromProviderDialog extends SherlockDialogFragment {

    static ProviderListener listener;
    /**
     * Static and changed only by createWithMode. create never resets it, so the mode from the last
     * createWithMode call also applies to later plain create calls.
     */
    private static boolean countryMode = false;

    public static RefreshFromProviderDialog create(ProviderListener lis, String[] names, int selectedIndex) {

        listener = lis;
        RefreshFromProviderDialog dialog = new RefreshFromProviderDialog();

        Bundle args = new Bundle();

        // Kept in the arguments Bundle, so the names and preselected row are still available when
        // the fragment is re-created and onCreateDialog runs again.
        args.putStringArray("refresh_channels_by_provider_array", names);
        args.putInt("refresh_channels_by_provider_index", selectedIndex);

        dialog.setArguments(args);

        return dialog;
    }

    public static RefreshFromProviderDialog createWithMode(ProviderListener lis, String[] names, int selectedIndex, boolean type) {

        countryMode = type;

        return create(lis, names, selectedIndex);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String[] names = getArguments().getStringArray("refresh_channels_by_provider_array");
        // Bundle.getInt returns 0 when the key is absent, so a missing index would preselect the
        // first row.
        int selectedIndex = getArguments().getInt("refresh_channels_by_provider_index");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (countryMode) {
            builder.setTitle(R.string.IDMR_TEXT_SETTINGS_COUNTRYSETTINGS);
        } else {
            builder.setTitle(R.string.IDMR_TEXT_SETTINGS_PROVIDER);
        }
        builder.setSingleChoiceItems(names, selectedIndex, new ProviderSelectionListener(this));

        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new ProviderCancelListener(this));

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onProviderCanceled();
    }
}
