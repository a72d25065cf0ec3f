/*
 * Lets the user pick up to five languages from a LangChannelMapping passed in the arguments
 * bundle. The mapping's sorted languages become a multi-choice list whose labels and check states
 * come from each language. onLanguageChecked keeps a running count, refuses checks past the limit
 * and writes each choice back onto the Language objects. OK is enabled only while at least one
 * language is checked. restoreSelection copies these choices onto another mapping by language
 * code.
 */
package com.draratro.tvsideview.functions.settings.channels.refreshchannels.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.draratro.beamly.R;
import com.draratro.csx.meta.entity.tv.Language;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.txp.data.language.LangChannelMapping;

import java.util.ArrayList;
import java.util.Iterator;

public class RefreshFromLanguagesDialog extends DialogFragment {

    public interface LanguageListener {
        void onMappingChanged(LangChannelMapping mapping);

        void onDialogCancelled();
    }

    static LanguageListener listener;

    private ArrayList<Language> languages;
    private AlertDialog dialog;
    /**
     * Starts from the mapping's checked count, then moves by one for each check or uncheck.
     */
    private int checkedCount;
    private boolean[] checkedStates;
    LangChannelMapping mapping;

    private static final int MAX_SELECTED = 5;

    public static RefreshFromLanguagesDialog newInstance(LanguageListener listener, LangChannelMapping currentLanguages) {
        RefreshFromLanguagesDialog dialog = new RefreshFromLanguagesDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("refresh_languages_mapping_extra", currentLanguages);
        dialog.setArguments(bundle);
        RefreshFromLanguagesDialog.listener = listener;

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mapping = (LangChannelMapping) getArguments()
                .getSerializable("refresh_languages_mapping_extra");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.IDMR_TEXT_LANGUAGE_SETTINGS);

        languages = mapping.getSortedLangs();
        checkedCount = mapping.getCheckedCount();

        CharSequence[] charSequences = new CharSequence[languages.size()];
        int i = 0;
        for (Language language : languages) {
            if (language.getEnglishName() == null) {
                charSequences[i++] = getActivity().getString(R.string.IDMR_TEXT_OTHER);
            } else {
                charSequences[i++] = language.getEnglishName();
            }
        }
        // Filled in the same order as the labels, so index i of the list, this array and languages
        // all refer to the same language.
        checkedStates = new boolean[languages.size()];
        i = 0;
        for (Language language : languages) {
            checkedStates[i++] = language.isSelected();
        }
        builder.setMultiChoiceItems(charSequences, checkedStates, new LanguageCheckListener(this));
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new LanguageCancelListener(this));
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new LanguageOkListener(this));

        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();

        // Buttons exist only after show, so OK is enabled here, and only if at least one language
        // starts checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(checkedCount > 0);

        return dialog;
    }

    public void onLanguageChecked(int index, boolean isChecked) {
        Language language = languages.get(index);

        if (isChecked) {
            // Example: with five already checked, a sixth check goes to the else branch, the count
            // stays five and the row is unchecked again.
            if (checkedCount < MAX_SELECTED) {
                checkedCount += 1;
            } else {
                ToastHelper.show(getActivity(), R.string.IDMR_TEXT_CANNOT_SELECT_CONTENTS, Toast.LENGTH_SHORT);
                // The array, the list row and isChecked are all reset, so the refused language is
                // stored as unselected below.
                checkedStates[index] = false;
                dialog.getListView().setItemChecked(index, false);
                isChecked = false;
            }
        } else {
            checkedCount -= 1;
        }

        language.setSelected(isChecked);

        // Re-evaluated on every change: unchecking the last language (count 1 to 0) disables OK.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(checkedCount > 0);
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

    /**
     * For each language in the given mapping, takes the selected flag of the sorted language with
     * the same code; languages with no matching code keep their own flag.
     */
    public void restoreSelection(LangChannelMapping mapping) {
        for (Iterator<Language> it = mapping.getKeySetIterator(); it.hasNext(); ) {
            Language language = it.next();

            for (Language sortedLanguage : languages) {
                if (language.getCode().equals(sortedLanguage.getCode())) {
                    language.setSelected(sortedLanguage.isSelected());
                }
            }
        }
    }
}
