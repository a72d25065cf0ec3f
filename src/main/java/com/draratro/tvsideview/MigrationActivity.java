/*
 * Decides, when the activity is created, whether to go straight to MainActivity or to walk the
 * user through dialogs about the separate tablet package. Dialogs appear only while initial setup
 * is unfinished and the tablet package is installed and enabled. If that package is too old, the
 * user is asked to update it; otherwise the presence of migration data chooses between a transfer
 * dialog and an uninstall dialog. Each dialog's listeners are built with this activity, and
 * several package-private final methods, such as startDataMigration, finishUninstall and
 * openTabletMarket, are never called from inside this class. Paths that reach launchMainActivity
 * forward this activity's intent and then finish it.
 */
package com.draratro.tvsideview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.draratro.tvsideview.common.BaseApplication;
import com.draratro.tvsideview.common.connection.ConnectionManager;
import com.draratro.tvsideview.common.data.DataManager;
import com.draratro.tvsideview.common.settings.AppSettings;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.functions.backgroundtasks.TabletDataMigrationTask;
import com.draratro.tvsideview.initial.common.InitialSetupUtil;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ExternalLinkUtil;
import com.draratro.tvsideview.util.SettingsUtil;
import com.draratro.tvsideview.util.ToastUtil;

public class MigrationActivity extends BaseActivity {

    /**
     * Joined with TABLET_PACKAGE_NAME in openTabletMarket to form the store link for the tablet
     * package.
     */
    private static final String MARKET_URL_PREFIX = "market://details?id=";

    private static final String TABLET_PACKAGE_NAME = "com.draratro.tvsideview.tablet";

    /**
     * Compared part by part as numbers, so an installed "2.0.10" passes while "2.0.2" fails.
     */
    private static final String MIN_TABLET_VERSION = "2.0.3";

    /**
     * Sent by finishUninstall; no receiver or package is set on that intent here.
     */
    private static final String ACTION_DISABLE_TABLET_PACKAGE = "com.draratro.tvsideview.ACTION_DISABLE_TABLET_PACKAGE";

    static final String TAG = MigrationActivity.class.getSimpleName();

    /**
     * Created on the first showProgressDialog call and reused after that.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is not consulted, so a recreated activity runs the decision again and
        // may show the same dialog a second time.
        decideMigrationStep();
    }

    public static boolean isTabletInstalledAndEnabled(Context context) {
        PackageInfo pi = getTabletPackageInfo(context);
        // The package lookup runs before the setup check, so it happens even when setup is already
        // complete.
        return needsInitialSetup(context) && pi != null && pi.applicationInfo.enabled;
    }

    private void decideMigrationStep() {
        if (isTabletInstalledAndEnabled(this)) {
            if (isTabletVersionAtLeastMin(this)) {
                if (!TabletDataMigrationTask.hasMigrationData(this)) {
                    // false means the uninstall dialog shows only the uninstall message, with no
                    // settings-update line.
                    showUninstallDialog(false);
                } else {
                    showTransferDialog();
                }
            } else {
                // 最新の tablet パッケージへの更新を促す
                showUpdateConfirmDialog();
            }
        } else {
            // Either the tablet package is missing or disabled, or initial setup is already
            // complete, so no dialog is needed.
            launchMainActivity();
        }
    }

    private void showUpdateConfirmDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.IDMR_TEXT_MSG_SETTINGS_DATA_TRANSFER_OLD)
                .setPositiveButton(R.string.IDMR_TEXT_DO_UPDATE, new UpdateTabletClickListener(this))
                .setNegativeButton(R.string.IDMR_TEXT_START_ASIS, new StartAsIsClickListener(this))
                .setOnCancelListener(new UpdateDialogCancelListener(this))
                .show();
    }

    private void showUninstallDialog(boolean transfer) {
        String uninstallMessage = getString(R.string.IDMR_TEXT_MSG_UNINSTALL_OLDAPP);
        // With transfer true, the settings-update message comes first, then a newline, then the
        // uninstall message; the only call here passes false.
        String message = transfer ? getString(R.string.IDMR_TEXT_MSG_UPDATE_SETTINGS_DATA) + "\n" + uninstallMessage
                : uninstallMessage;
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.IDMR_TEXT_YES_STRING, new UninstallYesClickListener(this))
                .setNegativeButton(R.string.IDMR_TEXT_NO_STRING, new UninstallNoClickListener(this))
                .setOnCancelListener(new UninstallDialogCancelListener(this))
                .show();
    }

    /**
     * The broadcast and toast happen first, because launchMainActivity finishes this activity.
     */
    final void finishUninstall() {
        Intent intent = new Intent();
        intent.setAction(ACTION_DISABLE_TABLET_PACKAGE);
        sendBroadcast(intent);

        ToastUtil.show(this, R.string.IDMR_TEXT_MSG_UNINSTALL_FINISH, Toast.LENGTH_SHORT);

        launchMainActivity();
    }

    final void openTabletMarket() {
        ExternalLinkUtil.openUrl(this,
                MARKET_URL_PREFIX + TABLET_PACKAGE_NAME);
    }

    private void showTransferDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.IDMR_TEXT_MSG_SETTINGS_DATA_TRANSFER)
                .setPositiveButton(R.string.IDMR_TEXT_YES_STRING, new TransferYesClickListener(this))
                .setNegativeButton(R.string.IDMR_TEXT_NO_STRING, new TransferNoClickListener(this))
                .setOnCancelListener(new TransferDialogCancelListener(this)).show();
    }

    final void startDataMigration() {
        // Each of these three casts throws ClassCastException if the application object is not a
        // TvSideView.
        AppSettings settings = ((TvSideView)getApplication()).getSettings();
        ConnectionManager cm = ((TvSideView)getApplication()).getConnectionManager();
        DataManager dataManager = ((TvSideView)getApplication()).getDataManager();
        // The listener receives this activity, so completion can reach it through
        // onMigrationFinishedOnUiThread.
        TabletDataMigrationTask task =
                new TabletDataMigrationTask(this, settings, cm, dataManager, new MigrationTaskListener(this));
        task.execute();
        // The progress dialog is shown only after execute has returned.
        showProgressDialog();

        DevLog.d(TAG, "migrateTabletData end");
    }

    final void onMigrationFinishedOnUiThread() {
        // Any thread may call this; runOnUiThread runs the runnable at once when the caller is
        // already on the UI thread and posts it otherwise.
        this.runOnUiThread(new MigrationFinishedRunnable(this));
    }

    final void notifyMigrationDone() {
        SettingsUtil.notifyMigrationDone(this);
    }

    final void resetInitialSetup() {
        InitialSetupUtil.resetInitialSetup(((TvSideView)getApplication()).getSettings());
    }

    private static boolean needsInitialSetup(Context context) {

        // A null context or application context, or null settings further down, counts as "no
        // setup needed", which makes isTabletInstalledAndEnabled false.
        if (context == null || context.getApplicationContext() == null) {
            return false;
        }
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        AppSettings settings = application.getSettings();
        if (settings == null) {
            return false;
        }
        return !settings.isInitialSetupCompleted();
    }

    private static PackageInfo getTabletPackageInfo(Context context) {

        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            // GET_ACTIVITIES is requested, but this class reads only applicationInfo and
            // versionName from the result.
            pi = pm.getPackageInfo(TABLET_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is expected here, so it is logged at verbose level and null is
            // returned.
            DevLog.v(TAG, "not installed tablet package");
        }
        return pi;
    }

    /**
     * Compares version names component by component as numbers and is true when the installed one
     * is at or after MIN_TABLET_VERSION. False when the package is absent.
     */
    private boolean isTabletVersionAtLeastMin(Context context) {

        boolean result = false;

        PackageInfo pi = getTabletPackageInfo(context);
        if (pi != null) {
            DevLog.v(TAG, "pi.versionName = " + pi.versionName);
            // A result of zero or less means the installed version is at least the minimum; for
            // "2.0.3" against "2.1", index 1 gives 0 - 1 = -1, so the result is true.
            if (compareVersions(MIN_TABLET_VERSION, pi.versionName) <= 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the first non-zero difference between matching parts; a missing part counts as 0, so
     * "2.0" and "2.0.0" compare equal.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = versionPart(x, i) - versionPart(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        // Everything from the first non-digit onward is dropped, so "3-beta" becomes 3 and "beta"
        // becomes 0; a run of digits too long for an int makes parseInt throw
        // NumberFormatException.
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    final void launchMainActivity() {
        Intent intent = new Intent(MigrationActivity.this, MainActivity.class);
        // Copying the extras, action and data gives MainActivity the same launch request this
        // activity received.
        intent.putExtras(getIntent());
        intent.setAction(getIntent().getAction());
        intent.setData(getIntent().getData());
        startActivity(intent);
        // finish removes this activity, so Back from MainActivity does not return to it.
        finish();
    }

    private void showProgressDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // The message is set only once, when the dialog is first built.
            progressDialog.setMessage(getString(R.string.IDMR_TEXT_UPDATING));
        }

        progressDialog.show();
    }

    final void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
