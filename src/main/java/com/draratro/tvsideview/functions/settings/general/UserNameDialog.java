/*
 * Helpers for the user name and the sound effect flag kept in the application's AppPreferences.
 * getPreferences returns them only when the activity's application is a TvSideView; when it
 * returns null, every other method returns null or false, or does nothing. showNameDialog edits
 * the name in a length-limited single-line field and notifies a NameChangeListener after saving.
 * applyOption stores the sound effect flag, applies it to SoundEffectPlayer, notifies the listener
 * and reports the change to the activity log.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.util.SoundEffectPlayer;

public class UserNameDialog {

    /**
     * Applied through InputFilter.LengthFilter, so typed or pasted text is cut to 32 characters.
     */
    public static final int MAX_NAME_LENGTH = 32;

    public interface NameChangeListener {
        public void onNameChanged();
    }

    public static String getSavedName(Activity activity) {
        AppPreferences preferences = getPreferences(activity);
        if (preferences == null) {
            return null;
        }
        return preferences.getUserName();
    }

    /**
     * Returns null for a null activity, a missing application or an application of another type,
     * so callers only need one null check.
     */
    public static AppPreferences getPreferences(Activity activity) {
        if (activity == null) {
            return null;
        }
        if (activity != null && activity.getApplication() == null) {
            return null;
        }
        if (!(activity.getApplication() instanceof TvSideView)) {
            return null;
        }
        TvSideViewApplication application = (TvSideView)activity.getApplication();
        if (application == null) {
            return null;
        }
        return application.getPreferences();
    }

    /**
     * Returns the sound effect setting, or false when the preferences are unavailable.
     */
    public static boolean isOptionEnabled(Activity activity) {
        AppPreferences preferences = getPreferences(activity);
        if (preferences == null) {
            return false;
        }
        return preferences.isSoundEffectEnabled();
    }

    public static void showNameDialog(final Activity activity, final NameChangeListener nameChangeListener) {
        final AppPreferences preferences = getPreferences(activity);
        if (preferences == null) {
            return;
        }
        final EditText nameInput = new EditText(activity);
        nameInput.setSingleLine(true);
        InputFilter filter = new InputFilter.LengthFilter(MAX_NAME_LENGTH);
        nameInput.setFilters(new InputFilter[] {filter});
        // The hint shows the default name while the field is empty.
        nameInput.setHint(preferences.getDefaultUserName(activity));
        String savedName = preferences.getUserName();
        nameInput.setText(savedName);
        // Puts the cursor after the saved name; the check avoids calling length() on a null name.
        if (savedName != null) {
            nameInput.setSelection(savedName.length());
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.string_66).setView(nameInput)
                .setInverseBackgroundForced(true).setPositiveButton(R.string.data_saving_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameInput.getText().toString();
                        // Only an exactly empty string falls back; a name made only of spaces is
                        // saved as typed.
                        boolean noName = "".equals(name);
                        // An empty entry falls back to the default name.
                        if (noName) {
                            name = preferences.getDefaultUserName(activity);
                        }
                        preferences.setUserName(name);
                        // Called only from the positive button, and the listener must not be null.
                        // The negative button has no listener and just dismisses the dialog.
                        nameChangeListener.onNameChanged();
                    }
                }).setNegativeButton(R.string.string_04, null).create();
        // The dialog is created before this, so its window exists when focus arrives, and the soft
        // keyboard is forced visible for the name field.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.show();
    }

    /**
     * The flag is saved and applied to SoundEffectPlayer right away. The cast on the log lookup
     * holds because getPreferences returns non-null only for a TvSideView application.
     */
    public static void applyOption(Activity activity, boolean enabled, UserNameDialog.NameChangeListener nameChangeListener) {
        AppPreferences preferences = getPreferences(activity);
        if (preferences == null) {
            return;
        }
        preferences.setSoundEffectEnabled(enabled);
        SoundEffectPlayer.setEnabled(enabled);
        nameChangeListener.onNameChanged();
        ActionLogManager log = ((TvSideView)activity.getApplication()).getActivityLog();
        // When the application has no activity log, the report is skipped.
        if (log != null) {
            log.reportSoundSettings();
        }
    }
}
