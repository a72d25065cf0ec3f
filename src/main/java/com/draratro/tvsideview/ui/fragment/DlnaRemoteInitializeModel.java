/*
 * Drives remote initialization down one of two paths: a push notification or a power-state query.
 * run2 reads the device record and sets hasRegistrationId from its decrypted registration ID. It
 * then either sends a notification through waitForPowerOff or queries power through
 * startPowerCheck, and each of these arms a 30 s delayed message on the inherited handler.
 * startDlnaCheck later relies on the same flag: with an ID it refreshes the device token before
 * connecting, and without one it connects at once.
 */
package com.draratro.tvsideview.ui.fragment;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.remoteaccess.DlnaProxy;
import com.draratro.tvsideview.common.remoteaccess.FcmNotifier;
import com.draratro.tvsideview.common.remoteaccess.PowerControlClient;
import com.draratro.tvsideview.common.remoteaccess.RAError;
import com.draratro.tvsideview.common.remoteaccess.WebApiProxyClient;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;

public class DlnaRemoteInitializeModel extends RemoteInitializeModel {

    public static final String TAG;

    static {
        TAG = "d";
    }

    /**
     * Stays false until run2 runs, so a startDlnaCheck call made earlier takes the direct-connect
     * path.
     */
    public boolean hasRegistrationId = false;

    public DlnaRemoteInitializeModel(Context context, RemoteUiNotificationsInterface uiNotifications, DeviceRecord record, ResultListener listener,
            boolean awaitingConfirm) {
        super(context, uiNotifications, record, listener, awaitingConfirm);
    }

    /**
     * A null title ID is rejected with INVALID_ARGUMENT and no request is made. Otherwise the
     * token refresh comes first only when run2 found a registration ID, and both paths end in
     * requestWithTitle with the inherited deviceId.
     */
    @Override
    public void startDlnaCheck(String playingTitleId, final DlnaProxy.ConnectCallback requestCallback) {
        if (playingTitleId == null) {
            requestCallback.onError2(RAError.INVALID_ARGUMENT);
            return;
        }

        if (hasRegistrationId) {
            requestAfterInit(playingTitleId, requestCallback);
        } else {
            requestWithTitle(playingTitleId, deviceId, requestCallback);
        }
    }

    @Override
    public void finish(RemoteInitResult result) {
        super.finish(result);
    }

    @Override
    public void startPowerCheck(String playingTitleId, final PowerControlClient.PowerStateCallback powerCallback) {
        if (playingTitleId == null) {
            powerCallback.onError2(RAError.INVALID_ARGUMENT);
        } else {
            remoteAccess.fetchPowerState(playingTitleId, powerCallback);
            if (handler != null) {
                // The timeout is armed only if no what=2 message is pending, so repeated power
                // checks keep the first 30 s deadline instead of pushing it back or stacking a
                // second one.
                if (!handler.hasMessages(2)) {
                    Message timeoutMessage = new Message();
                    timeoutMessage.what = 2;
                    handler.sendMessageDelayed(timeoutMessage, 30000L);
                }
            }
        }
    }

    @Override
    public void run2() {
        deviceRecord.getMacAddress();
        deviceRecord.isRemoteRecRegistered();

        // 登録IDの有無を確認
        String registrationId = deviceRecord.getDecryptedGcmRegistrationId();
        // A null ID and an empty ID both count as no registration.
        hasRegistrationId = !TextUtils.isEmpty(registrationId);

        // 登録済みの場合は通知送信へ。そうでなければ電源状態を確認
        if (hasRegistrationId) {
            String id = deviceRecord.getTelepathyDeviceId();
            waitForPowerOff(id, errorCallback);
        } else {
            String id = deviceRecord.getTelepathyDeviceId();
            startPowerCheck(id, powerCallback);
        }
    }

    @Override
    public void waitForPowerOff(String playingTitleId, PowerControlClient.PowerCommandCallback errorCallback) {
        if (playingTitleId == null) {
            errorCallback.onError2(RAError.INVALID_ARGUMENT);
        } else {
            // 通知要求
            FcmNotifier.getInstance().sendNotification(context, deviceRecord, fcmCallback);

            // タイムアウトチェック
            if (handler != null) {
                // Unlike startPowerCheck, this does not check for a pending message, so each call
                // queues another what=1 message 30 s out.
                Message message = new Message();
                message.what = 1;
                handler.sendMessageDelayed(message, 30000L);
            }
        }
    }

    public final void requestWithTitle(final String playingTitleId, String deviceId, final DlnaProxy.ConnectCallback requestCallback) {
        // Wraps the caller's DlnaProxy callback so that web API connect errors reach it unchanged.
        telepathyUtil.connectWebApiChecked(playingTitleId, deviceId, new WebApiProxyClient.ConnectCallback() {

            @Override
            public void onError2(RAError error) {
                requestCallback.onError2(error);
            }

            @Override
            public void onSuccess() {
            }

        });
    }

    public final void requestAfterInit(final String playingTitleId, final DlnaProxy.ConnectCallback requestCallback) {
        // The connect is chained into onFinish, so the request goes out only after the token
        // update has finished.
        FcmNotifier.getInstance().updateDeviceToken(context, deviceRecord, new FcmNotifier.OnFinishListener() {
            @Override
            public void onFinish() {
                requestWithTitle(playingTitleId, deviceId, requestCallback);
            }
        });
    }
}
