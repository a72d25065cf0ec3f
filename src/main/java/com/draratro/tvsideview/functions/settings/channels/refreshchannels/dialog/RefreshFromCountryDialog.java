/*
 * Shows a single-choice list of country locales, with the current channel country preselected, and
 * a cancel button. A row choice and the cancel button go to listener objects given this dialog. A
 * back press or outside touch reaches onCancel, which tells the static CountryListener set in
 * newInstance.
 */
package com.draratro.tvsideview.functions.settings.channels.refreshchannels.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.draratro.beamly.R;
import com.draratro.tvsideview.functions.settings.channels.ChannelLocaleUtils;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;

import java.util.ArrayList;
import java.util.Locale;

public class RefreshFromCountryDialog extends DialogFragment {

    public interface CountryListener {
        void onLocaleSelected(Locale locale);

        void onDialogCancelled();
    }

    /**
     * Static, so it holds whichever listener the latest newInstance call passed, for every
     * instance; onDetach clears it.
     */
    static CountryListener listener;

    public static RefreshFromCountryDialog newInstance(CountryListener listener) {
        RefreshFromCountryDialog.listener = listener;
        return new RefreshFromCountryDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.IDMR_TEXT_SETTINGS_COUNTRY);

        ArrayList<Locale> locales = ChannelLocaleUtils.getLocales(this.getActivity());
        // Position of the current country in the locale list; it becomes the preselected row.
        int index = ChannelLocaleUtils.findIndex(ChannelsUtils.getCountry(), locales);

        builder.setSingleChoiceItems(
                ChannelLocaleUtils.getLocaleNames(this.getActivity(), locales), index, new CountryChoiceListener(this,
                        locales));
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new CountryCancelListener(this));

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
        // Clears the shared listener so it is not kept once this fragment is detached.
        listener = null;
    }
}
