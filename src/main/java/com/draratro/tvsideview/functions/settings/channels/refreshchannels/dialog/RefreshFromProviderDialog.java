/*
 * Shows a single-choice list of provider names with one row preselected, plus a cancel button. The
 * names and the index come from the arguments bundle that newInstance fills, and are read back
 * when the dialog is built. The title reads as country settings or as provider, depending on the
 * region check. A row choice and the cancel button go to listener objects given this dialog. A
 * back or outside dismissal reaches onCancel and the static ProviderListener.
 */
package com.draratro.tvsideview.functions.settings.channels.refreshchannels.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.util.RegionUtils;

public class RefreshFromProviderDialog extends DialogFragment {

    public interface ProviderListener {
        void onProviderSelected(int index);

        void onDialogCancelled();
    }

    /**
     * Static: the latest newInstance call sets it for all instances, and onDetach clears it.
     */
    static ProviderListener listener;

    public static RefreshFromProviderDialog newInstance(ProviderListener listener, String[] items, int currentIndex) {
        RefreshFromProviderDialog.listener = listener;
        RefreshFromProviderDialog dialog = new RefreshFromProviderDialog();

        Bundle bundle = new Bundle();
        // Stored as arguments rather than fields, so onCreateDialog can read them again when the
        // fragment is recreated.
        bundle.putStringArray("refresh_channels_by_provider_array", items);
        bundle.putInt("refresh_channels_by_provider_index", currentIndex);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = getArguments().getStringArray("refresh_channels_by_provider_array");
        int index = getArguments().getInt("refresh_channels_by_provider_index");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (RegionUtils.usesCountrySettings()) {
            builder.setTitle(R.string.IDMR_TEXT_SETTINGS_COUNTRYSETTINGS);
        } else {
            builder.setTitle(R.string.IDMR_TEXT_SETTINGS_PROVIDER);
        }
        // The stored index marks the row shown as selected when the list opens.
        builder.setSingleChoiceItems(items, index, new ProviderChoiceListener(this));
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new ProviderCancelListener(this));

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDialogCancelled();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
