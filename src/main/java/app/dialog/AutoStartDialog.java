/*
 * Shows a warning, only when the app reports full IR support, about a vendor auto-start settings
 * screen that exists on the device, and offers to open it. showIfNeeded probes AUTOSTART_INTENTS
 * and passes the label of the screen it finds through the fragment arguments. onCreate reads that
 * label back along with the shared AppPreferences, and onCreateDialog builds the view from them.
 * The checkbox writes the auto-start warning preference, and the positive button opens the
 * settings screen.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.preference.AppPreferences;

public class AutoStartDialog extends QueuedDialogFragment implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener {

    /**
     * Argument key for the label of the resolved settings screen, written by showIfNeeded and read
     * in onCreate.
     */
    public static final String APP_NAME_KEY = "PM_APP_NAME";

    public static final String TAG = "c";

    // Vendor-specific auto-start settings screens
    public static final Intent[] AUTOSTART_INTENTS = new Intent[]{
            new Intent().setComponent(
                    new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(
                    new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"))
    };

    public AppPreferences prefs;
    public String appName;

    /**
     * Returns without showing anything unless the app reports full IR support; otherwise shows one
     * dialog for the first intent, in array order, that resolves to an activity.
     */
    public static void showIfNeeded(AppCompatActivity activity) {
        boolean irFullSupport = ((TvSideView) activity.getApplication()).isIrFullSupported();

        if (!irFullSupport) {
            return;
        }

        PackageManager packageManager = activity.getPackageManager();
        for (Intent intent : AUTOSTART_INTENTS) {
            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (info != null) {
                Bundle args = new Bundle();
                args.putString(APP_NAME_KEY, info.loadLabel(packageManager).toString());
                AutoStartDialog f = new AutoStartDialog();
                f.setArguments(args);
                f.show(activity.getSupportFragmentManager(), TAG);
                break;
            }
        }
    }

    @Override
    public int getPriority() {
        return 500;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ticking "don't show again" turns the auto-start warning preference off; unticking it
        // turns the preference back on.
        if (isChecked)
            prefs.setAutoStartWarningEnabled(false);
        else
            prefs.setAutoStartWarningEnabled(true);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Resolves the list again at click time and launches the first match; which is not checked
        // because only the positive button uses this listener.
        for (Intent intent : AUTOSTART_INTENTS) {
            if (getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = ((TvSideView) getActivity().getApplication()).getAppPreferences();
        // Needs the arguments set by showIfNeeded; a fragment built without them would fail here.
        appName = getArguments().getString(APP_NAME_KEY);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The resolved app label fills both placeholders of the warning message.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_autostart, null);
        ((CheckBox) view.findViewById(R.id.cb_dont_show_again)).setOnCheckedChangeListener(this);
        ((TextView) view.findViewById(R.id.autostart_warning_message)).setText(getString(R.string.automatic_start_warning_message, appName, appName));
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setPositiveButton(R.string.menu_settings, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Drops the title area, leaving the inflated layout and the two buttons.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return alertDialog;
    }
}
