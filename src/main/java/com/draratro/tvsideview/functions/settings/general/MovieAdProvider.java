/*
 * Stores the movie ad autoplay choice in the default shared preferences and shows a single-choice
 * dialog for it. storedValues and labelResIds are parallel lists: index i of one matches index i
 * of the other, and the saved value is mapped to its label through that index. The open dialog is
 * kept in a field so dismissDialog can close it, and the field is cleared when the dialog is
 * answered or cancelled.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.CountryChecks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MovieAdProvider {
    public static final String movieAdKey = "com.draratro.tvsideview.functions.settings.general.MovieAdProvider.movie_ad_key";
    /**
     * Preference values, in the same order as labelResIds. "on" at index 0 is the default when
     * nothing is saved.
     */
    public static final List<String> storedValues = Collections.unmodifiableList(Arrays.asList("on", "wifi_only"));
    public static final List<Integer> labelResIds = Collections.unmodifiableList(Arrays.asList(
            R.string.IDMR_TEXT_ALLOW_WATCH_MOVIE_ADS,
            R.string.IDMR_TEXT_ALLOW_WATCH_MOVIE_ADS_ONLY_WHEN_CONNECTING_TO_WIFI_NETWORK));
    public final Context context;
    public final SharedPreferences preferences;
    /**
     * The dialog currently shown, or null once it has been answered, cancelled or dismissed.
     */
    public AlertDialog dialog;

    public MovieAdProvider(Context context) throws NullPointerException {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Can be called when no dialog is open; in every case the field ends up null.
     */
    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
    }

    public List<String> getStoredValues() {
        return storedValues;
    }

    public List<Integer> getLabelResIds() {
        return labelResIds;
    }

    public List<String> getLabels() {
        // Labels are resolved in list order, so each label's position matches its stored value's
        // position.
        ArrayList<String> entries = new ArrayList<>(getStoredValues().size());
        for (Integer res : getLabelResIds()) {
            entries.add(context.getString(res));
        }
        return entries;
    }

    public String getSelectedLabel() {
        // Example: a saved "wifi_only" has index 1, so the second label is returned.
        int storedValueIndex = getStoredValues().indexOf(getSelectedValue());
        return getLabels().get(storedValueIndex);
    }

    public String getSelectedValue() {
        return preferences.getString(movieAdKey, storedValues.get(0));
    }

    public boolean isAvailableInCountry() {
        String side = MiscUtils.getSavedCountryCode();
        // Reports availability in every country except Japan, judged by the saved country code.
        return (CountryChecks.isJapanCode(side) == false);
    }

    public void setSelectedValue(String value) throws IllegalArgumentException {
        // Values that are not in storedValues are ignored silently and nothing is stored.
        if (!this.storedValues.contains(value)) {
            return;
        }

        // commit writes synchronously, so the listener refresh that follows reads the new value.
        preferences.edit().putString(movieAdKey, value).commit();
    }

    public AlertDialog showDialog(final UserNameDialog.NameChangeListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.IDMR_TEXT_ALLOW_WATCH_MOVIE_ADS_TITLE);
        // The index of the saved value decides which row is pre-checked in the dialog.
        int value = getStoredValues().indexOf(getSelectedValue());
        builder.setSingleChoiceItems(
                getLabels().toArray(new String[0]),
                value,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row, mapped back to its stored value
                        // through the shared index order.
                        String value = getStoredValues().get(which);
                        setSelectedValue(value);
                        if (listener != null) {
                            listener.onNameChanged();
                        }
                        dialog.dismiss();
                        MovieAdProvider.this.dialog = null;
                    }
                });

        builder.setNegativeButton(R.string.IDMR_TEXT_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button closes the dialog by itself, so only the field has to be
                // cleared.
                MovieAdProvider.this.dialog = null;
            }
        });

        AlertDialog newDialog = builder.create();
        newDialog.setCancelable(true);
        newDialog.show();
        // Kept so dismissDialog can close it later, for example when the owning fragment is
        // destroyed.
        dialog = newDialog;
        return dialog;
    }
}
