/*
 * Asks the user whether to open a web app described by the BLWebAppInfo extra of the launching
 * intent. Accepting makes it the controller's current web app and, when no web app callback is
 * registered, also opens LauncherActivity. Declining or cancelling queues it instead. Apps flagged
 * auto-open skip the dialog when a callback exists. A new intent replaces the dialog on screen,
 * and the dialog is dismissed on destroy.
 */
package com.draratro.tvsideview.functions.lorratro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.lorratro.WebAppController;

import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.lorratro.BLWebAppInfo;
import com.draratro.tvsideview.common.scalar.ImplLorraTro;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.util.ToastUtil;

public class LorraTroNotificationActivity extends BaseActivity {
    public static final String TAG = "LorraTroNotificationActivity";
    /**
     * Kept so that onNewIntent and onDestroy can dismiss the dialog currently shown; null when
     * none is shown.
     */
    public AlertDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // The extra key matches the one LorraTroNotificationPreCheckService puts into the intent.
        BLWebAppInfo webAppInfo = (BLWebAppInfo)intent.getSerializableExtra("lorraTro_webapp_info");

        showNotificationDialog(webAppInfo);
    }

    @Override
    public void onNewIntent(Intent intent) {

        BLWebAppInfo webAppInfo = (BLWebAppInfo)intent.getSerializableExtra("lorraTro_webapp_info");
        if (dialog != null) {
            dialog.dismiss();
        }
        // 前のトーストをキャンセル
        ToastUtil.cancelToast();

        // ダイアログ表示
        showNotificationDialog(webAppInfo);
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        super.onDestroy();
    }

    public final void showNotificationDialog(final BLWebAppInfo webAppInfo) {

        // Without a controller nothing can be applied or queued, so the activity closes without
        // showing anything.
        WebAppController webAppController = ((TvSideView) getApplicationContext()).getWebAppController();

        if (webAppController==null) {
            finish();
            return;
        }

        // アプリ名の表示
        String appName = webAppInfo.getAppName();
        String description = webAppInfo.getDescription();

        // A missing name falls back to a string chosen by broadcast type: one string for ISDBG,
        // another for every other type.
        if(TextUtils.isEmpty(appName)) {
            if(ImplLorraTro.BroadcastType.ISDBG.equals(webAppController.getBroadcastType())) {
                appName = getResources().getString(R.string.STRD_ISDBajq_212);
            } else {
                appName = getResources().getString(R.string.STRD_ISDBajp_309);
            }
        }

        // A missing description falls back to a fixed string for every broadcast type.
        if(TextUtils.isEmpty(description)) {
            description = getResources().getString(R.string.STRD_ISDBajp_900510);
        }

        // Auto-open apps are applied directly while a web app callback exists, and only announced by a toast
        if (webAppInfo.isAutoOpen() && webAppController.hasWebAppCallback()) {

            ((TvSideView) getApplicationContext()).getWebAppController().setCurrentWebAppInfo(
                    webAppInfo);
            ToastUtil.showToast(LorraTroNotificationActivity.this,
                    appName + "\n" + description, Toast.LENGTH_LONG);
            finish();

            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Only ARIB gets the icon; other broadcast types show the title without one.
        if (ImplLorraTro.BroadcastType.ARIB.equals(webAppController.getBroadcastType())) {
            builder.setIcon(R.drawable.ic_hbbtv);
        }

        builder.setTitle(appName);
        builder.setMessage(description);
        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WebAppController webAppController = ((TvSideView) getApplicationContext())
                        .getWebAppController();
                webAppController.setCurrentWebAppInfo(webAppInfo);
                // With a registered callback, setting the current web app is the only step taken;
                // otherwise LauncherActivity is started as well.
                if(!webAppController.hasWebAppCallback()) {
                    startLauncherActivity();
                }
                finish();
            }
        });
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WebAppController webAppController = ((TvSideView) getApplicationContext())
                        .getWebAppController();
                webAppController.queueWebAppInfo(webAppInfo);
                finish();
            }
        });
        dialog = builder.create();
        // Cancelling the dialog, for example with the back key, is handled like the No button: the
        // app is queued and the activity finishes.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                WebAppController webAppController = ((TvSideView) getApplicationContext())
                        .getWebAppController();
                webAppController.queueWebAppInfo(webAppInfo);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Asks LauncherActivity to open the LorraTro function next, passing the notification execute
     * type as its ordinal int.
     */
    public final void startLauncherActivity() {
        // ランチャアクティビティを起動する
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.putExtra("EXTRA_NEXT_FUNCTION", "service:sony.com:tvsideview:lorratro");
        intent.putExtra("EXTRA_NEXT_EXECUTE_TYPE", ExecuteType.notification.ordinal());
        startActivity(intent);
    }
}
