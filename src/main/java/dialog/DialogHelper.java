package dialog;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.AutoStartDialog;

import com.draratro.tvsideview.TvSideView;

/**
 * Shows the dialogs that the main screen offers once it is created: the auto-start prompt, on
 * devices whose system has an auto-start settings screen and where IR is fully supported.
 */
public class DialogHelper {

    public static void showDialogs(AppCompatActivity activity) {
        // Not once "don't show again" was ticked on it.
        if (((TvSideView) activity.getApplication()).getAppPreferences().isAutoStartWarningEnabled()) {
            AutoStartDialog.showIfNeeded(activity);
        }
    }
}
