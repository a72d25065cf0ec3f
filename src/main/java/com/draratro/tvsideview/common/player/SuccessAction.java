/*
 * Receives the mapped ResultCode from RegisterTask's registration stream on the main thread,
 * releases the RemoteAccessHelper, then forwards the code with a null string to the registration's
 * callback.
 */
package com.draratro.tvsideview.common.player;

import rx.functions.Action1;

import app.player.RemoteAccessHelper;

public class SuccessAction implements Action1<RegisterHelper.ResultCode> {

    public final RegisterTask task;
    public final RemoteAccessHelper remoteAccess;

    public SuccessAction(RegisterTask task, RemoteAccessHelper remoteAccess) {
        this.task = task;
        this.remoteAccess = remoteAccess;
    }

    @Override
    public void call(RegisterHelper.ResultCode resultCode) {
        remoteAccess.release();
        task.registerCallback.callback.onResult(resultCode, null);
    }
}
