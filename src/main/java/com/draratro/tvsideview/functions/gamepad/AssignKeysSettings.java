/*
 * Full-screen dialog for assigning keys to four analog and four digital gamepad buttons. On
 * creation it wires a click listener per button row, fills each row's parameter text with the name
 * of the key stored in GamePadPreferences, and enables only the analog or the digital group
 * according to the ANALOG_MODE preference. Stored values are key codes;
 * GamePadController.getKeyIndex turns them into positions in its key-name list. All helpers work
 * through the dialog field, so they need onCreateDialog to have run and not yet been cancelled.
 */
package com.draratro.tvsideview.functions.gamepad;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.draratro.tvsideview.phone.R;

public class AssignKeysSettings extends DialogFragment {
    public static final String DIALOG_TAG = "gamepad_dialog_assign_keys";
    /**
     * Set in onCreateDialog and cleared on cancel; every helper dereferences it without a null
     * check.
     */
    private Dialog dialog = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run before super.onCreateDialog builds the dialog, or the full-screen theme would
        // not apply.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.dialog = super.onCreateDialog(savedInstanceState);
        this.dialog.setContentView(R.layout.gamepad_dialog_settings_keys);
        // Each listener is given this fragment rather than the dialog.
        this.dialog.findViewById(R.id.gamepad_button_a_analog_id).setOnClickListener(new ButtonAAnalogClickListener(this));
        this.dialog.findViewById(R.id.gamepad_button_b_analog_id).setOnClickListener(new ButtonBAnalogClickListener(this));
        this.dialog.findViewById(R.id.gamepad_button_c_analog_id).setOnClickListener(new ButtonCAnalogClickListener(this));
        this.dialog.findViewById(R.id.gamepad_button_d_analog_id).setOnClickListener(new ButtonDAnalogClickListener(this));

        this.dialog.findViewById(R.id.gamepad_button_a_digital_id).setOnClickListener(new ButtonADigitalClickListener(this));
        this.dialog.findViewById(R.id.gamepad_button_b_digital_id).setOnClickListener(new ButtonBDigitalClickListener(this));
        this.dialog.findViewById(R.id.gamepad_button_c_digital_id).setOnClickListener(new ButtonCDigitalClickListener(this));
        this.dialog.findViewById(R.id.gamepad_button_d_digital_id).setOnClickListener(new ButtonDDigitalClickListener(this));

        // Each setting has its own default key code used when nothing has been stored yet.
        setParamText(R.id.gamepad_button_a_analog_param, GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_A_ANALOG, 98989898));
        setParamText(R.id.gamepad_button_b_analog_param, GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_B_ANALOG, 4));
        setParamText(R.id.gamepad_button_c_analog_param, GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_C_ANALOG, 82));
        setParamText(R.id.gamepad_button_d_analog_param, GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_D_ANALOG, 3));

        setParamText(R.id.gamepad_button_a_digital_param, GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_A_DIGITAL, 23));
        setParamText(R.id.gamepad_button_b_digital_param, GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_B_DIGITAL, 4));
        setParamText(R.id.gamepad_button_c_digital_param, GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_C_DIGITAL, 82));
        setParamText(R.id.gamepad_button_d_digital_param, GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_D_DIGITAL, 3));

        // Runs after the texts are filled so the colors apply to the final row contents.
        updateButtonStates();
        return this.dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        this.dialog = null;
    }

    private void setParamText(int viewId, int key) {
        // Converts the stored key code to an index into the key-name list.
        int index = GamePadController.getKeyIndex(key);
        String[] items = GamePadController.getKeyNames();
        // An empty or null name list, or an index outside it, leaves the text view as laid out;
        // for example index -1 or index equal to the list length writes nothing.
        if (!(items == null || items.length <= 0 || index < 0 || index >= items.length)) {
            ((TextView) this.dialog.findViewById(viewId)).setText(items[index]);
        }
    }

    /**
     * Returns an index in the key-name list, not the stored key code, while setButtonMapping below
     * stores a raw key code.
     */
    private int getButtonMapping(GamePadSetting gamepadSetting, int def) {
        return GamePadController.getKeyIndex(GamePadPreferences.getInt(getActivity(), gamepadSetting, def));
    }

    private void setButtonMapping(GamePadSetting gamepadSetting, int key) {
        GamePadPreferences.putInt(getActivity(), gamepadSetting, key);
    }

    private void updateButtonStates() {
        // The two branches are mirror images: the active group's rows are enabled with text color
        // -1 and the other group's rows are disabled with -7829368.
        if (isAnalogMode()) {
            this.dialog.findViewById(R.id.gamepad_button_a_analog_id).setEnabled(true);
            this.dialog.findViewById(R.id.gamepad_button_b_analog_id).setEnabled(true);
            this.dialog.findViewById(R.id.gamepad_button_c_analog_id).setEnabled(true);
            this.dialog.findViewById(R.id.gamepad_button_d_analog_id).setEnabled(true);
            this.dialog.findViewById(R.id.gamepad_button_a_digital_id).setEnabled(false);
            this.dialog.findViewById(R.id.gamepad_button_b_digital_id).setEnabled(false);
            this.dialog.findViewById(R.id.gamepad_button_c_digital_id).setEnabled(false);
            this.dialog.findViewById(R.id.gamepad_button_d_digital_id).setEnabled(false);

            setViewTextColor(R.id.gamepad_button_a_analog_title, -1);
            setViewTextColor(R.id.gamepad_button_b_analog_title, -1);
            setViewTextColor(R.id.gamepad_button_c_analog_title, -1);
            setViewTextColor(R.id.gamepad_button_d_analog_title, -1);
            setViewTextColor(R.id.gamepad_button_a_analog_param, -1);
            setViewTextColor(R.id.gamepad_button_b_analog_param, -1);
            setViewTextColor(R.id.gamepad_button_c_analog_param, -1);
            setViewTextColor(R.id.gamepad_button_d_analog_param, -1);
            setViewTextColor(R.id.gamepad_button_a_digital_title, -7829368);
            setViewTextColor(R.id.gamepad_button_b_digital_title, -7829368);
            setViewTextColor(R.id.gamepad_button_c_digital_title, -7829368);
            setViewTextColor(R.id.gamepad_button_d_digital_title, -7829368);
            setViewTextColor(R.id.gamepad_button_a_digital_param, -7829368);
            setViewTextColor(R.id.gamepad_button_b_digital_param, -7829368);
            setViewTextColor(R.id.gamepad_button_c_digital_param, -7829368);
            setViewTextColor(R.id.gamepad_button_d_digital_param, -7829368);
            // Returns early so the digital-mode settings below are not applied over the analog
            // ones.
            return;
        }
        this.dialog.findViewById(R.id.gamepad_button_a_analog_id).setEnabled(false);
        this.dialog.findViewById(R.id.gamepad_button_b_analog_id).setEnabled(false);
        this.dialog.findViewById(R.id.gamepad_button_c_analog_id).setEnabled(false);
        this.dialog.findViewById(R.id.gamepad_button_d_analog_id).setEnabled(false);
        this.dialog.findViewById(R.id.gamepad_button_a_digital_id).setEnabled(true);
        this.dialog.findViewById(R.id.gamepad_button_b_digital_id).setEnabled(true);
        this.dialog.findViewById(R.id.gamepad_button_c_digital_id).setEnabled(true);
        this.dialog.findViewById(R.id.gamepad_button_d_digital_id).setEnabled(true);

        setViewTextColor(R.id.gamepad_button_a_analog_title, -7829368);
        setViewTextColor(R.id.gamepad_button_b_analog_title, -7829368);
        setViewTextColor(R.id.gamepad_button_c_analog_title, -7829368);
        setViewTextColor(R.id.gamepad_button_d_analog_title, -7829368);
        setViewTextColor(R.id.gamepad_button_a_analog_param, -7829368);
        setViewTextColor(R.id.gamepad_button_b_analog_param, -7829368);
        setViewTextColor(R.id.gamepad_button_c_analog_param, -7829368);
        setViewTextColor(R.id.gamepad_button_d_analog_param, -7829368);
        setViewTextColor(R.id.gamepad_button_a_digital_title, -1);
        setViewTextColor(R.id.gamepad_button_b_digital_title, -1);
        setViewTextColor(R.id.gamepad_button_c_digital_title, -1);
        setViewTextColor(R.id.gamepad_button_d_digital_title, -1);
        setViewTextColor(R.id.gamepad_button_a_digital_param, -1);
        setViewTextColor(R.id.gamepad_button_b_digital_param, -1);
        setViewTextColor(R.id.gamepad_button_c_digital_param, -1);
        setViewTextColor(R.id.gamepad_button_d_digital_param, -1);
    }

    private void setViewTextColor(int viewId, int color) {
        ((TextView) this.dialog.findViewById(viewId)).setTextColor(color);
    }

    private boolean isAnalogMode() {
        // Defaults to false, so the digital group is active when the preference was never set.
        return GamePadPreferences.getBoolean(getActivity(), GamePadSetting.ANALOG_MODE, false);
    }
}
