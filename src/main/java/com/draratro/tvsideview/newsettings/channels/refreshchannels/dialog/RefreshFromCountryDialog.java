/*
 * Lets the user pick a country from a single-choice list, with the current channel-settings
 * country preselected. Choices go to CountrySelectionListener and the Cancel button to
 * CountryCancelListener. Cancelling by other means reaches the static listener through onCancel.
 * Callers must use create so that the listener is set before the dialog can be cancelled.
 */
package com.draratro.tvsideview.newsettings.channels.refreshchannels.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.draratro.tvsideview.newsettings.channels.ChannelSettings;
import com.draratro.tvsideview.newsettings.channels.CountryListUtil;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.Locale;

public class RefreshFromCountryDialog extends SherlockDialogFragment {

    /**
     * Static, so every instance shares the listener from the most recent create call. It is not
     * kept in the arguments Bundle.
     */
    static CountryListener listener;

    public static RefreshFromCountryDialog create(CountryListener lis) {

        listener = lis;

        RefreshFromCountryDialog dialog = new RefreshFromCountryDialog();

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.IDMR_TEXT_SETTINGS_COUNTRY);

        ArrayList<Locale> locales = CountryListUtil.getCountryLocales(getActivity());
        int index = CountryListUtil.findCountryIndex(ChannelSettings.getCurrentCountry(), locales);
        String[] items = CountryListUtil.getCountryNames(getActivity(), locales);
        // Names and Locale list come from the same locales list, so the selection listener can map
        // a clicked row position back to its Locale.
        builder.setSingleChoiceItems(items, index, new CountrySelectionListener(this, locales));

        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new CountryCancelListener(this));

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);

        dialog.show();
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onCountryCanceled();
    }

}
