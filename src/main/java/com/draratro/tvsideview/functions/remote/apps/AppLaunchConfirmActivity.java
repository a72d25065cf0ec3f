/*
 * Confirms launching an app on a remote device. It reads a device UUID, app id and app name from
 * the intent and shows a confirmation dialog. On confirm, it adds an AppLaunchFragment built from
 * those values. Missing values show an error dialog instead, and cancelling or dismissing the
 * dialog finishes the activity.
 */
package com.draratro.tvsideview.functions.remote.apps;

import android.os.Bundle;

import com.draratro.tvsideview.phone.R;

import app.internal.core.BaseActivity;
import app.internal.core.common.log.DevLog;
import app.internal.core.functions.remote.apps.AppLaunchFragment;
import app.internal.core.functions.remote.apps.AppLaunchListener;
import app.internal.core.functions.remote.apps.CommonDialogFragment;
import app.internal.core.functions.remote.apps.ErrorDialogFragment;
import app.internal.core.functions.remote.apps.ErrorDialogListener;

public class AppLaunchConfirmActivity extends BaseActivity implements CommonDialogFragment.ButtonListener {
    public static final String TAG = AppLaunchConfirmActivity.class.getSimpleName();
    public String uuid;
    public String appId;
    public String appName;

    public static String getTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry the "fragment_bundle" extra; without it bundle is null and the
        // getString calls throw NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("fragment_bundle");
        uuid = bundle.getString("com.draratro.tvsideview.extra.UUID");
        appId = bundle.getString("com.draratro.tvsideview.extra.APP_ID");
        appName = bundle.getString("com.draratro.tvsideview.extra.APP_NAME");

        // Any single missing value is enough to skip the confirmation dialog entirely.
        if (uuid == null || appId == null || appName == null) {
            showErrorDialog(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);
        } else {
            CommonDialogFragment dialog = CommonDialogFragment.newInstance();
            // Registering this activity routes the dialog's positive, negative and dismiss events
            // to the three overrides below.
            dialog.setButtonListener((CommonDialogFragment.ButtonListener) this);
            dialog.a(G().a(), "CommonDialogFragment");
        }
    }

    @Override
    public void onNegativeButton() {
        DevLog.log(TAG, "onNegativeButton");
        finish();
    }

    @Override
    public void onPositiveButton() {
        DevLog.log(TAG, "onPositiveButton uuid:"+uuid+" appId:"+appId+" name:"+appName);

        // Uses the values captured in onCreate; unlike the negative and dismiss paths, this one
        // does not finish the activity.
        AppLaunchFragment fragment = AppLaunchFragment.newInstance(uuid, appId, appName, true);
        fragment.setAppLaunchListener(new AppLaunchListener(this));
        G().a().a(fragment, "AppLaunchFragment").a();
    }

    @Override
    public void onDismiss() {
        DevLog.log(TAG, "onDismiss");
        finish();
    }

    private void showErrorDialog(int stringId) {
        ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(stringId);
        dialog.setErrorDialogListener(new ErrorDialogListener(this));
        dialog.a(G(), "error_dialog");
    }
}
