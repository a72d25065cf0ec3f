/*
 * Debug settings screen for a three-state flag in XperiaPreferences: unset, true or false.
 * prepareItem writes the current state as the item's summary. Selecting the item opens a
 * single-choice dialog. The chosen row index is turned back into a preference change by loadItems,
 * and the screen reloads so the summary follows. Rows are ordered 0 unset, 1 true, 2 false, and
 * this order has to match the entries of the titles array.
 */
package com.draratro.tvsideview.functions.settings.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.preference.XperiaPreferences;
import com.draratro.tvsideview.functions.settings.SettingsTitlableListScreenFragment;
import com.draratro.tvsideview.functions.settings.item.SettingsItem;

public class SettingsDebugFragment extends SettingsTitlableListScreenFragment {

    /**
     * Usable as a case label because it is a final field initialised with a constant string, which
     * makes it a compile-time constant; it has to equal the key of the item in the settings list.
     */
    private final String settingKey = "is_new_xperia";

    /**
     * Filled in onCreate; while null, prepareItem leaves the summary unset and showNewXperiaDialog
     * returns without showing anything.
     */
    String[] settingTitles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingTitles = getResources().getStringArray(
                R.array.ARRAY_DEBUG_IS_NEW_XPERIA_SETTING_TITLES);
    }

    @Override
    public int getTitleResId() {
        return R.string.TEXT_DEBUG_SETTINGS_TITLE;
    }

    @Override
    public String getContentTag() {
        return "settings_content_debug";
    }

    @Override
    protected int getListId() {
        return com.draratro.tvsideview.phone.R.xml.settings_debug;
    }

    @Override
    protected void prepareItem(SettingsItem item) {
        XperiaPreferences preferences = new XperiaPreferences(getActivity());
        int wkVal;

        switch (item.getKey()) {

        case settingKey:

            if (settingTitles != null) {
                // Example: a stored false gives index 2, so the summary shows the third title.
                wkVal = toChoiceIndex(preferences.isNewXperia());
                item.setSummary(settingTitles[wkVal]);
            }

            break;
        }
    }

    @Override
    protected void onItemSelected(SettingsItem item) {

        switch (item.getKey()) {

        case settingKey:
            showNewXperiaDialog(getActivity(), item);
            break;

        }

        // Runs for every selection, including keys with no case; the dialog's own click reloads
        // again once a value is chosen.
        reload();
    }

    private void showNewXperiaDialog(Context context, final SettingsItem item) {

        if (settingTitles == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.TEXT_DEBUG_IS_NEW_XPERIA);

        XperiaPreferences preferences = new XperiaPreferences(getActivity());
        Boolean value = preferences.isNewXperia();

        builder.setSingleChoiceItems(
                settingTitles,
                toChoiceIndex(value),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index; loadItems turns it back into a preference
                        // state before reload redraws the summary.
                        loadItems(which);
                        reload();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
        builder.show();
    }

    /**
     * Maps the flag to a dialog row: null gives 0, true gives 1, false gives 2. loadItems applies
     * the inverse mapping.
     */
    private int toChoiceIndex(Boolean value) {

        if (value == null) {
            return 0;
        } else {
            return value.booleanValue() ? 1 : 2;
        }
    }

    private void loadItems(int which) {

        XperiaPreferences preferences = new XperiaPreferences(getActivity());

        // Index 0 clears the stored value instead of writing one; an index outside 0 to 2 changes
        // nothing.
        switch (which) {
            case 0:
                preferences.clearNewXperia();
                break;
            case 1:
                preferences.setNewXperia(true);
                break;
            case 2:
                preferences.setNewXperia(false);
                break;
        }

    }

}
