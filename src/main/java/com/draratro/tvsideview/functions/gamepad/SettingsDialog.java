/*
 * Full-screen settings menu with rows for joystick settings, key assignment and haptic feedback,
 * each handled by a listener class that holds this fragment. The vibration checkbox is loaded from
 * preferences when the dialog is created. Its state is saved only in onCancel, which then calls
 * the listener's onSettingsClosed.
 */
package com.draratro.tvsideview.functions.gamepad;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;

import com.draratro.tvsideview.phone.R;

public class SettingsDialog extends DialogFragment {

    public static final String SETTINGS_DIALOG_TAG = "gamepad_dialog_root";

    Dialog dialog = null;

    private SettingsDialogListener listener = null;

    public void setListener(SettingsDialogListener l) {
        listener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.gamepad_dialog_settings);

        dialog.findViewById(R.id.gamepad_joystick_settings).setOnClickListener(new JoystickSettingsClickListener(this));
        dialog.findViewById(R.id.gamepad_assign_keys).setOnClickListener(new AssignKeysClickListener(this));
        dialog.findViewById(R.id.gamepad_haptic_feedback).setOnClickListener(new HapticFeedbackClickListener(this));

        CheckBox cb = (CheckBox) dialog.findViewById(R.id.gamepad_haptic_feedback_checkbox);
        // When no preference is stored, the checkbox's state from the layout serves as the
        // default.
        boolean isVibration = GamePadPreferences.getBoolean(getActivity(), GamePadSetting.VIBRARTION, cb.isChecked());
        cb.setChecked(isVibration);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // this.dialog is needed because the parameter shadows the field; the lookup assumes
        // onCreateDialog has run.
        CheckBox cb = (CheckBox) this.dialog.findViewById(R.id.gamepad_haptic_feedback_checkbox);
        boolean isChecked = cb.isChecked();
        GamePadPreferences.putBoolean(getActivity(), GamePadSetting.VIBRARTION, isChecked);

        // Notified only after the vibration value is saved, so the listener reads the new value.
        if (listener != null) {
            listener.onSettingsClosed();
        }

        // Cleared last, because the checkbox lookup above still needs it.
        this.dialog = null;
    }
}
