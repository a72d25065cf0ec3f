/*
 * Lets the user choose auto, portrait or landscape orientation for the held activity, saves that
 * choice and applies it again later. Preferences store three id values, while the choice dialog
 * works with list positions, so indexToId and idToIndex translate between the two. Picking an item
 * applies the orientation at once, saves it and closes the dialog. restoreOrientation reads the
 * saved id back and applies it. isRotationAllowed checks the platform version and a boolean
 * resource, and showSettingsDialog offers a path to the system display settings.
 */
package app.player;

import com.draratro.tvsideview.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

public class ScreenOrientationController {

    public static final String prefsName = "ScreenOrientation";
    public static final String keyOrientation = "orientation_id";
    /**
     * Saved ids. These differ from dialog positions, where landscape is 2 and portrait is 1.
     */
    public static final int ORIENTATION_AUTO = -1;
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;

    public FragmentActivity activity;

    public ScreenOrientationController(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isRotationAllowed() {
        // Below Android 12 rotation is always allowed. From Android 12 on, the
        // rotation_setting_enabled resource decides.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) || getBooleanRes(activity);
    }

    //Choice list positions: 0 auto, 1 portrait, 2 landscape
    public final int indexToId(int index) {
        // Any position other than 1 or 2, including 0, maps to auto.
        int id = ORIENTATION_AUTO;
        switch(index) {
            case 1:
                id = ORIENTATION_PORTRAIT;
                break;
            case 2:
                id = ORIENTATION_LANDSCAPE;
                break;
        }
        return id;
    }

    public final int idToIndex(int id) {
        // Unknown ids fall back to position 0, which is auto.
        int index = 0;
        switch(id) {
            case ORIENTATION_LANDSCAPE:
                index = 2;
                break;
            case ORIENTATION_PORTRAIT:
                index = 1;
                break;
            case ORIENTATION_AUTO:
                index = 0;
                break;
        }
        return index;
    }


    public final boolean getBooleanRes(Context context) {
        return context.getApplicationContext().getResources().getBoolean(R.bool.rotation_setting_enabled);
    }

    public final int loadId() {
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // With nothing saved this returns auto, so the first apply leaves orientation unspecified.
        return prefs.getInt(keyOrientation, ORIENTATION_AUTO);
    }

    public void restoreOrientation() {
        int id = loadId();
        applyId(id);
    }

    public final void storeId(int id) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(keyOrientation, id);
        // commit finishes writing before the dialog handler goes on to dismiss.
        editor.commit();
    }

    public final void applyId(int id) {
        // Auto is applied as SCREEN_ORIENTATION_UNSPECIFIED, which lets the system choose. Unknown
        // ids end up unspecified as well.
        int mode = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        switch (id) {
            case ORIENTATION_LANDSCAPE:
                mode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case ORIENTATION_AUTO:
                mode = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                break;
            case ORIENTATION_PORTRAIT:
                mode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
        }
        activity.setRequestedOrientation(mode);
    }

    public void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.display_settings_message);
        builder.setPositiveButton(R.string.open_display_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                // Launches the system display settings screen as a new activity.
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.display_settings_cancel, null);
        builder.create().show();
    }

    public void showOrientationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int mode = loadId();
        // The saved id is converted to a list position so the current choice appears checked.
        int checked = idToIndex(mode);

        builder.setSingleChoiceItems(R.array.orientation_choices, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int id = indexToId(which);
                // Applying before storing updates the screen right away. The stored id is what
                // restoreOrientation reads later.
                applyId(id);
                storeId(id);
                dialog.dismiss();
            }
        });
        builder.setTitle(R.string.orientation_dialog_title);
        builder.setNegativeButton(R.string.orientation_dialog_cancel, null);

        builder.create().show();
    }
}
