/*
 * Full-screen dialog for switching the joystick between analog and digital mode and for picking
 * key codes for the four directions. Each clickable row gets a listener class that holds this
 * fragment. When the dialog is created, it fills the mode label and the direction labels from
 * GamePadPreferences and greys out the direction rows in analog mode. The helpers read and write
 * those preferences and map key codes to entries of the gamepad_key_codes string array through
 * GamePadController.keyCodeToIndex. Every view lookup goes through the dialog field, which is set
 * in onCreateDialog and cleared on cancel, so the helpers work only while the dialog exists.
 */
package com.draratro.tvsideview.functions.gamepad;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.draratro.tvsideview.phone.R;

public class JoystickSettings extends DialogFragment {

    public static final String JOYSTICK_DIALOG_TAG = "gamepad_dialog_joystick";

    /**
     * Null before onCreateDialog and after onCancel; the label and enable helpers dereference it
     * without a check.
     */
    private Dialog dialog = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog, because the dialog takes its theme
        // when it is built there.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog = super.onCreateDialog(savedInstanceState);
        // The content must be set before any findViewById below, otherwise the lookups return
        // null.
        dialog.setContentView(R.layout.gamepad_dialog_settings_joystick);

        dialog.findViewById(R.id.gamepad_button_is_analog_id).setOnClickListener(new AnalogToggleListener(this));
        dialog.findViewById(R.id.gamepad_button_up_id).setOnClickListener(new UpButtonClickListener(this));
        dialog.findViewById(R.id.gamepad_button_down_id).setOnClickListener(new DownButtonClickListener(this));
        dialog.findViewById(R.id.gamepad_button_left_id).setOnClickListener(new LeftButtonClickListener(this));
        dialog.findViewById(R.id.gamepad_button_right_id).setOnClickListener(new RightButtonClickListener(this));

        boolean isAnalog = isAnalogMode();
        // The defaults used here match those in GamePadFragment.applyControllerSettings, so the
        // labels show the keys the pad actually uses.
        updateAnalogModeLabel(isAnalog);
        setKeyLabel(R.id.gamepad_button_up_param, GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_UP, KeyEvent.KEYCODE_DPAD_UP));
        setKeyLabel(R.id.gamepad_button_down_param, GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        setKeyLabel(R.id.gamepad_button_left_param, GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_LEFT, KeyEvent.KEYCODE_DPAD_LEFT));
        setKeyLabel(R.id.gamepad_button_right_param, GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The enabled state follows the stored mode from the first draw.
        setControlsEnabled(isAnalog);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        this.dialog = null;
    }

    // In analog mode the direction keys cannot be assigned
    final void setControlsEnabled(boolean isAnalog) {
        // Changes both the row's clickability and the text colour of its title and value, so all
        // four directions switch together: grey and disabled, or white and enabled.
        if (isAnalog) {
            dialog.findViewById(R.id.gamepad_button_up_id).setEnabled(false);
            dialog.findViewById(R.id.gamepad_button_down_id).setEnabled(false);
            dialog.findViewById(R.id.gamepad_button_left_id).setEnabled(false);
            dialog.findViewById(R.id.gamepad_button_right_id).setEnabled(false);

            setViewTextColor(R.id.gamepad_button_up_title, Color.GRAY);
            setViewTextColor(R.id.gamepad_button_down_title, Color.GRAY);
            setViewTextColor(R.id.gamepad_button_left_title, Color.GRAY);
            setViewTextColor(R.id.gamepad_button_right_title, Color.GRAY);

            setViewTextColor(R.id.gamepad_button_up_param, Color.GRAY);
            setViewTextColor(R.id.gamepad_button_down_param, Color.GRAY);
            setViewTextColor(R.id.gamepad_button_left_param, Color.GRAY);
            setViewTextColor(R.id.gamepad_button_right_param, Color.GRAY);

        } else {
            dialog.findViewById(R.id.gamepad_button_up_id).setEnabled(true);
            dialog.findViewById(R.id.gamepad_button_down_id).setEnabled(true);
            dialog.findViewById(R.id.gamepad_button_left_id).setEnabled(true);
            dialog.findViewById(R.id.gamepad_button_right_id).setEnabled(true);

            setViewTextColor(R.id.gamepad_button_up_title, Color.WHITE);
            setViewTextColor(R.id.gamepad_button_down_title, Color.WHITE);
            setViewTextColor(R.id.gamepad_button_left_title, Color.WHITE);
            setViewTextColor(R.id.gamepad_button_right_title, Color.WHITE);

            setViewTextColor(R.id.gamepad_button_up_param, Color.WHITE);
            setViewTextColor(R.id.gamepad_button_down_param, Color.WHITE);
            setViewTextColor(R.id.gamepad_button_left_param, Color.WHITE);
            setViewTextColor(R.id.gamepad_button_right_param, Color.WHITE);
        }
    }

    private void setViewTextColor(int id, int color) {
        // The id must refer to a TextView in the dialog layout, or the cast throws.
        TextView tv = (TextView) dialog.findViewById(id);
        tv.setTextColor(color);
    }

    final void updateAnalogModeLabel(boolean isAnalog) {

        // SMODEA is the analog label and SMODED the digital one; SteeringSelection uses the same
        // two strings as its items 1 and 0.
        String strAnalog = isAnalog ? new String(getString(R.string.IDMR_TEXT_MP_MENUITEM_SMODEA))
                : new String(getString(R.string.IDMR_TEXT_MP_MENUITEM_SMODED));

        TextView tvTitle = (TextView) dialog.findViewById(R.id.gamepad_button_is_analog_param);
        tvTitle.setText(strAnalog);
    }

    private void setKeyLabel(int id, int keyCode) {
        // Maps the key code to a position in the display-name array, which must stay in the order
        // keyCodeToIndex expects.
        int index = GamePadController.keyCodeToIndex(keyCode);
        String[] texts = getResources().getStringArray(R.array.gamepad_key_codes);

        // The label is left unchanged when the array is empty or when the index falls below 0 or
        // at or past the array's end.
        if (texts == null || texts.length <= 0) {
            return;
        }
        if (index < 0 || index >= texts.length) {
            return;
        }

        String str = texts[index];
        TextView tv = (TextView) dialog.findViewById(id);
        tv.setText(str);
    }

    /**
     * Returns an index into the name array, not a key code; the default is given as a key code and
     * goes through the same mapping.
     */
    private int loadKeyCode(GamePadSetting key, int defaultValue) {
        int code = GamePadPreferences.getInt(getActivity(), key, defaultValue);
        return GamePadController.keyCodeToIndex(code);
    }

    /**
     * Stores the raw key code, so a caller holding a list index must convert it back before
     * saving.
     */
    private void saveSetting(GamePadSetting key, int keyCode) {
        GamePadPreferences.putInt(getActivity(), key, keyCode);
    }

    /**
     * Uses the same key and default (false) as GamePadFragment, so both classes agree on the mode
     * when nothing is stored.
     */
    final boolean isAnalogMode() {
        return GamePadPreferences.getBoolean(getActivity(), GamePadSetting.ANALOG_MODE, false);
    }

    final void setAnalogMode(boolean isAnalog) {
        GamePadPreferences.putBoolean(getActivity(), GamePadSetting.ANALOG_MODE, isAnalog);
    }
}
