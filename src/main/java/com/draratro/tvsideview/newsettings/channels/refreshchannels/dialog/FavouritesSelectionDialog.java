/*
 * Shows a dialog with four numbered favourite slots as unchecked multi-choice rows and a disabled
 * OK button. onCreateDialog builds one FavouriteEntry per row in items, in row order. It hands the
 * fragment itself to the choice, OK, cancel and back-key listeners, so they share that list and
 * the selection field.
 */
package com.draratro.tvsideview.newsettings.channels.refreshchannels.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;

public class FavouritesSelectionDialog extends SherlockDialogFragment {

    private AlertDialog dialog;
    SelectionListener listener;
    ArrayList<FavouriteEntry> items;
    int selection = 0;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.IDMR_TEXT_FAVORITE_CHANNEL);

        // Rebuilt on every onCreateDialog, so re-creating the dialog starts again with every slot
        // unchecked.
        items = new ArrayList<FavouriteEntry>();
        String[] displayedNames = new String[4];
        String[] entryValues = new String[4];
        boolean[] initialStates = new boolean[4];

        for (int i = 0; i < 4; ++i) {
            int display = i + 1;
            items.add(new FavouriteEntry(this, false));

            // The slot number shown is 1-based: row i reads as favourite i + 1, so row 0 is
            // favourite 1.
            displayedNames[i] = String.format(getResources().getString(R.string.IDMR_TEXT_FAVORITE_CHANNEL_NO), display);
            entryValues[i] = Integer.toString(display);
            initialStates[i] = false;

        }

        builder.setMultiChoiceItems(displayedNames, initialStates, new ChoiceListener(this));

        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new OkClickListener(this));

        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new CancelClickListener(this));

        builder.setOnKeyListener(new BackKeyListener(this));

        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        // show() must come before getButton, because an AlertDialog's buttons do not exist until
        // the dialog has been created and shown.
        dialog.show();

        // The OK button stays disabled until a favourite is chosen
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        return dialog;

    }

}
