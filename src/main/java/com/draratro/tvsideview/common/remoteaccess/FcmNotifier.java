package com.draratro.tvsideview.common.remoteaccess;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

/**
 * Wakes a registered TV through a push notification to its FCM registration id, and keeps that id
 * up to date from the device manager. Results are delivered on the main thread.
 *
 * Sending goes through the vendor's push service with the app's access token; that service is an
 * outside host not rebuilt here, so a send with a registration id is answered with
 * APP_ACCESS_TOKEN_ERROR.
 */
public class FcmNotifier {

    public interface SendCallback {
        void onSuccess();

        void onError(FcmResult error);
    }

    public interface OnFinishListener {
        void onFinish();
    }

    private static FcmNotifier instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized FcmNotifier getInstance() {
        if (instance == null) {
            instance = new FcmNotifier();
        }
        return instance;
    }

    /**
     * Sends the wake-up notification to the record's registration id.
     */
    public void sendNotification(Context context, DeviceRecord record, final SendCallback callback) {
        final FcmResult result;
        if (record == null || TextUtils.isEmpty(record.getDecryptedGcmRegistrationId())) {
            result = FcmResult.INVALID_ARGUMENT;
        } else {
            // No access token for the push service can be obtained here.
            result = FcmResult.APP_ACCESS_TOKEN_ERROR;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(result);
                }
            }
        });
    }

    /**
     * Fetches the record's current registration id from the device manager and stores it on the
     * record. The listener is called when done, whatever the outcome.
     */
    public void updateDeviceToken(Context context, final DeviceRecord record, final OnFinishListener listener) {
        DeviceManager.getInstance().requestGcmRegistrationId(record.getTelepathyDeviceId(),
                new DeviceManager.GcmRegistrationCallback() {
                    @Override
                    public void onGcmRegistration(DeviceIdHolder gcmRegId) {
                        if (gcmRegId != null && !TextUtils.isEmpty(gcmRegId.deviceId)) {
                            record.setEncryptedGcmRegistrationId(gcmRegId.deviceId);
                            DeviceDbAccessor.getInstance().updateAsync(record);
                        }
                        finish(listener);
                    }

                    @Override
                    public void onError2(RAError error) {
                        finish(listener);
                    }
                });
    }

    private void finish(final OnFinishListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }
}
