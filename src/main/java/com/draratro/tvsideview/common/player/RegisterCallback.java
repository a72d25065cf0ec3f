/*
 * Carries a registration request's host, port, timeout and result callback through library
 * initialization. On success it runs a RegisterTask, which with its actions reads these fields
 * through registerCallback; on failure it reports FAILED at once and drops the initialization
 * status.
 */
package com.draratro.tvsideview.common.player;

import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RegisterCallback implements DeweyInitializeManager.InitializeCallback {

    public final RegisterHelper helper;
    public final RegisterHelper.ResultWithStringCallback callback;
    public final String hostName;
    public final int port;
    public final int timeout;

    public RegisterCallback(RegisterHelper helper, RegisterHelper.ResultWithStringCallback callback, String hostName, int port, int timeout) {
        this.helper = helper;
        this.callback = callback;
        this.hostName = hostName;
        this.port = port;
        this.timeout = timeout;
    }

    @Override
    public void onSuccess() {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new RegisterTask(this));
        // shutdown lets the submitted task finish and then ends the worker thread, so each success
        // creates and discards one thread.
        executor.shutdown();
    }

    @Override
    public void onFailure(DeweyInitializeManager.DeweyInitializeStatus deweyInitializeStatus) {
        callback.onResult(RegisterHelper.ResultCode.FAILED, null);
    }

}
