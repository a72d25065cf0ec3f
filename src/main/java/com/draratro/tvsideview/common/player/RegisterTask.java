/*
 * Performs one sink registration on a worker thread after initialization succeeds. It reads the
 * stored device id, asks RemoteAccessHelper to register with the host and port from
 * registerCallback, and hands the outcome to SuccessAction or ErrorAction on the main thread.
 */
package com.draratro.tvsideview.common.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;

import java.util.concurrent.TimeUnit;

import app.player.RemoteAccessHelper;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterTask implements Runnable {

    public final RegisterCallback registerCallback;

    public RegisterTask(RegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }

    @Override
    public void run() {

        String appId = DeweyInitializeManager.getStoredDeviceId(RegisterHelper.getContext(registerCallback.helper).getApplicationContext());

        if (TextUtils.isEmpty(appId)) {
            new Handler(Looper.getMainLooper()).post(new FailureRunnable(this));
            return;
        }

        // Created only after the id check, so the early return has no helper to release.
        final RemoteAccessHelper remoteAccess = new RemoteAccessHelper(RegisterHelper.getContext(registerCallback.helper));

        // The timeout counts milliseconds; the mapper turns result 0 into SUCCESS and any other
        // value into ERR_FATAL.
        remoteAccess.registerSink(registerCallback.hostName, registerCallback.port, appId)
                .timeout(registerCallback.timeout, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(RegisterHelper.getResultMapper(registerCallback.helper))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SuccessAction(this, remoteAccess),
                        new ErrorAction(this, remoteAccess));
    }
}
