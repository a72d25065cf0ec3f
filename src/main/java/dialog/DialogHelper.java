package dialog;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.AutoStartDialog;

/**
 * Shows the dialogs that the main screen offers once it is created: the auto-start prompt, on
 * devices whose system has an auto-start settings screen and where IR is fully supported.
 */
public class DialogHelper {

    public static void showDialogs(AppCompatActivity activity) {
        AutoStartDialog.showIfNeeded(activity);
    }
}
