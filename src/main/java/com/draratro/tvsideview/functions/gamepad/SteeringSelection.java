/*
 * Two-item single-choice dialog for choosing digital or analog steering. Item 0 is digital and
 * item 1 is analog, matching setSteeringMode, which callers use to preselect the current mode.
 * Item taps and the cancel button go to listener classes that hold this fragment, and cancelling
 * drops the listener.
 */
package com.draratro.tvsideview.functions.gamepad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.draratro.tvsideview.phone.R;

public class SteeringSelection extends DialogFragment {

    public static final String STEERING_DIALOG_TAG = "gamepad_dialog_steering_selection";

    SteeringSelectionListener listener = null;

    /**
     * Stays -1, so no item is checked, until setSteeringMode is called.
     */
    private int selectedIndex = -1;

    public void setListener(SteeringSelectionListener l) {
        listener = l;
    }

    public void setSteeringMode(boolean isAnalog) {
        if (isAnalog) {
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Dialog);

        // The order must match setSteeringMode: index 0 is digital (SMODED) and index 1 is analog
        // (SMODEA).
        String[] items =
                {
                        getString(R.string.IDMR_TEXT_MP_MENUITEM_SMODED),
                        getString(R.string.IDMR_TEXT_MP_MENUITEM_SMODEA)
                };

        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.IDMR_TEXT_MP_MENUITEM_STEERING))
                .setSingleChoiceItems(items, selectedIndex, new SteeringChoiceListener(this))
                .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new SteeringCancelListener(this))
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener = null;
    }
}
