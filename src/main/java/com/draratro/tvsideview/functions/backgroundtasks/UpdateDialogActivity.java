/*
 * Shows a prompt to update the app while the installed version code is below the minimum stored in
 * preferences. On every resume it checks again, then either finishes or shows one reused dialog,
 * and onPause dismisses that dialog. The update button opens the store page for a result. When the
 * store returns, a forced update shows the prompt again and an optional one finishes the activity.
 * Cancelling a forced prompt sends the task to the background instead of closing it.
 */
package com.draratro.tvsideview.functions.backgroundtasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.tvsideview.common.util.RegionUtil;
import com.draratro.tvsideview.util.IntentUtils;

public class UpdateDialogActivity extends BaseActivity {

    /**
     * onActivityResult recognises the store's result by this code, compared there as 777.
     */
    public static final int REQUEST_CODE_UPDATE = 777;

    /**
     * Built on the first show and reused on later resumes.
     */
    public Dialog updateDialog;

    public final Dialog createUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.update_message);
        builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                UpdateDialogActivity.this.openStore();
            }
        });
        // A forced update gets no Later button and cannot be cancelled by an outside touch. Back
        // still cancels it, which leads to onUpdateDialogCancelled.
        if (!isForced()) {
            builder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    UpdateDialogActivity.this.finish();
                }
            });
        }
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!isForced());
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                UpdateDialogActivity.this.onUpdateDialogCancelled();
            }
        });
        return dialog;
    }

    /**
     * Returns false when the context or preferences are missing, the version code is -1, or the
     * China region check holds. For example, an installed version 120 with minimum 125 gives true,
     * and 125 with 125 gives false.
     */
    public static boolean isUpdateRequired(Context context) {
        if (context == null) {
            return false;
        }
        AppPreferences preferences = ((TvSideViewApplication) context.getApplicationContext()).getPreferences();
        if (preferences == null) {
            return false;
        }
        int versionCode = AppPackageUtil.getVersionCode(context);
        if (versionCode != -1 && versionCode < preferences.getMinVersion() && !RegionUtil.isChinaRegion()) {
            return true;
        }
        return false;
    }

    public final void showUpdateDialog() {
        // This runs on every resume, so the activity closes itself once isUpdateRequired turns
        // false.
        if (!isUpdateRequired(this)) {
            finish();
            return;
        }
        if (this.updateDialog == null) {
            this.updateDialog = createUpdateDialog();
        }
        this.updateDialog.show();
    }

    public final void dismissUpdateDialog() {
        Dialog dialog = this.updateDialog;
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    public final boolean isForced() {
        // The force flag is read fresh on each call, so a change applies to cancel and result
        // handling. The dialog's buttons keep the state they had when it was created.
        AppPreferences preferences = ((TvSideViewApplication) getApplicationContext()).getPreferences();
        if (preferences != null && preferences.isForceUpdate()) {
            return true;
        }
        return false;
    }

    /** A forced update keeps the task alive in the background instead of finishing. */
    public final void onUpdateDialogCancelled() {
        if (isForced()) {
            moveTaskToBack(true);
        } else {
            finish();
        }
    }

    public final void openStore() {
        IntentUtils.openMarketPageForResult(this, getPackageName(), REQUEST_CODE_UPDATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other request codes are left to the super call.
        if (requestCode != 777) {
            return;
        }
        if (isForced()) {
            // showUpdateDialog checks the version again, so the activity finishes if the
            // requirement no longer holds and otherwise shows the prompt again.
            showUpdateDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed here and shown again in onResume, so the prompt is visible only
        // while the activity is resumed.
        dismissUpdateDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        showUpdateDialog();
    }
}
