/*
 * Single-choice list dialog for picking a key. Callers set the title, the item strings, the
 * preselected index and a listener before showing it, and onCreateDialog builds an AlertDialog
 * from them. Item taps and the cancel button go to listener classes that hold this fragment, and
 * cancelling clears the title and the listener.
 */
package com.draratro.tvsideview.functions.gamepad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.draratro.tvsideview.phone.R;

public class KeySelection extends DialogFragment {

    public static final String KEY_SELECTION_TAG = "gamepad_dialog_key_selection";

    private String dialogTitle = null;

    KeySelectionListener listener = null;

    /**
     * -1 leaves every item unchecked in the AlertDialog single-choice list; any other value must
     * be a valid index into items.
     */
    private int selectedIndex = -1;

    private String[] items = null;

    public void setListener(KeySelectionListener l) {
        listener = l;
    }

    public void setItems(String[] i) {
        items = i;
    }

    public void setSelectedIndex(int s) {
        selectedIndex = s;
    }

    public void setDialogTitle(String t) {
        dialogTitle = t;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Dialog);

        if (dialogTitle == null) {
            dialogTitle = new String("");
        }

        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(dialogTitle)
                .setSingleChoiceItems(items, selectedIndex, new KeySelectionChoiceListener(this))
                .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new KeySelectionCancelListener(this))
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cleared so a cancelled dialog holds no reference to the caller's listener.
        dialogTitle = null;
        listener = null;
    }
}
