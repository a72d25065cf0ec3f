/*
 * Handles web app notifications as a started service and decides how to present them. It first
 * checks the action and that both the device ID and the web app info extras are present. It opens
 * LorraTroNotificationActivity when the feature is enabled and the sender is the last controlled
 * device. Otherwise it sets the app as current on the controller without any UI. It stops itself
 * after every command and returns START_NOT_STICKY, so it is not restarted after being killed.
 */
package com.draratro.tvsideview.functions.lorratro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.lorratro.BLWebAppInfo;
import com.draratro.tvsideview.functions.LastControlDeviceStore;

/**
 * 同期処理アクテビティに遷移するためのプリチェックサービス
 */
public class LorraTroNotificationPreCheckService extends Service {

    public static final String TAG = "LorraTroNotificationPreCheckService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without this exact action are ignored.
        if(intent == null || intent.getAction() == null || !intent.getAction().equals("com.draratro.tvsideview.common.lorratro.ACTION_WEBAPP_NOTIFICATION")) {
            stopSelf();
            return START_NOT_STICKY;
        }

        String interactiveDeviceId = intent.getStringExtra("lorraTro_server_device_id");
        BLWebAppInfo webAppInfo = (BLWebAppInfo) intent.getSerializableExtra("lorraTro_webapp_info");
        if(interactiveDeviceId == null || webAppInfo == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if(canShowNotification(interactiveDeviceId)) {

            // パラメータを設定し通知Activityを起動
            Intent launcherIntent = new Intent(this, LorraTroNotificationActivity.class);
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launcherIntent.putExtra("lorraTro_webapp_info", webAppInfo);
            startActivity(launcherIntent);
        } else {
            ((TvSideView) getApplicationContext()).getWebAppController().setCurrentWebAppInfo(webAppInfo);
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * 機能が有効、デバイスがアクティブの場合にTrue
     */
    public final boolean canShowNotification(String interactiveDeviceId) {
        // 機能が有効かチェック
        TvSideView tvSideView = (TvSideView) getApplication();
        if(!tvSideView.getPreferences().isLorraTroEnabled()) {
            return false;
        }

        // アクティブデバイスかチェック
        if(!isActiveDevice(interactiveDeviceId)) {
            return false;
        }

        return true;
    }

    public final boolean isActiveDevice(String interactiveDeviceId) {
        LastControlDeviceStore store = new LastControlDeviceStore(this);
        // The last controlled device ID stored for type 1 must be non-empty and exactly equal to
        // the sender's ID.
        String lastNativeDeviceId = store.getLastControlDeviceForType(1);

        if (TextUtils.isEmpty(lastNativeDeviceId)) {
            return false;
        }

        if(!lastNativeDeviceId.equals(interactiveDeviceId)) {
            return false;
        }

        return true;
    }
    @Override
    public void onDestroy() {
    }

}
