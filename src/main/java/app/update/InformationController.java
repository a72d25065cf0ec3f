/*
 * Runs a user-requested information check: it logs a screen view, shows a progress dialog and
 * starts a config download with itself as listener. onConfigLoaded dismisses the dialog, narrows
 * the config to the device's country and OS, and either opens an information dialog for the
 * version or shows an error toast.
 */
package app.update;

import app.dialog.ProgressDialog;

import android.content.Context;
import android.widget.Toast;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.util.ScreenIdResolver;
import com.draratro.tvsideview.util.ToastUtil;

import org.json.JSONObject;

public class InformationController implements InformationConfig.ConfigListener {

    public static final String TAG = "b";
    public final InformationConfig configProvider;
    public final Context context;
    public ProgressDialog updateDialog;
    public final ActionLogManager activityLogger;

    public InformationController(Context context) {
        this.context = context;
        configProvider = new InformationConfig(context);

        activityLogger = ((TvSideView) context.getApplicationContext()).getActionLogManager();
    }


    public void startCheck(ExecuteType executeType) {
        activityLogger.reportScreenView(ScreenIdResolver.resolveScreenId("service:sony.com:tvsideview:information"), executeType);


        // The screen view is logged before this check, so a repeated request is still logged; the
        // check keeps startDownload from throwing while a download runs.
        if (configProvider.isDownloading()) {
            return;
        }

        updateDialog = new ProgressDialog(context);
        updateDialog.show();

        configProvider.startDownload(this);
    }

    @Override
    public void onConfigLoaded(JSONObject config) {

        // Dismissed first so the progress dialog closes on every outcome below.
        updateDialog.dismiss();

        if (config == null) {
            showToast(R.string.MSG_225);
            return;
        }
        configProvider.selectCountryConfig(config);

        long version;
        try {
            // Throws when selection left config null, that is, a matching country without a
            // fitting OS entry.
            version = configProvider.getVersion();
        } catch (IllegalStateException e) {
            showToast(R.string.MSG_514);
            return;
        }

        // 0 means the selected entry had no numeric version.
        if (version == 0) {
            showToast(R.string.MSG_514);
            return;
        }

        // The base URL comes from the full downloaded object passed in, not from the selected
        // entry.
        try {
            // url, version
            showUpdateDialog(configProvider.getBaseUrl(config), version);
        } catch (IllegalStateException e) {
            return;
        }
    }

    public final void showUpdateDialog(String url, long version) {
        InformationDialogFragment infoDialog = InformationDialogFragment.newInstance(url, version);
        // The context must be a LauncherActivity; any other context fails this cast.
        infoDialog.show(((LauncherActivity) context).getSupportFragmentManager(), InformationDialogFragment.class.getSimpleName());
    }

    public final void showToast(int readText) {
        ToastUtil.showToast(context, readText, Toast.LENGTH_SHORT);
    }
}
