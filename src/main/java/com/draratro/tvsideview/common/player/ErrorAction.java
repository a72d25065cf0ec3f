/*
 * Handles an error from RegisterTask's registration stream: it releases the RemoteAccessHelper
 * first, then reports ERR_TIMEOUT when the stream's millisecond timeout fired as a
 * TimeoutException and FAILED for any other throwable, always with a null string.
 */
package com.draratro.tvsideview.common.player;

import java.util.concurrent.TimeoutException;

import rx.functions.Action1;

import app.player.RemoteAccessHelper;

public class ErrorAction implements Action1<Throwable> {

    public final RegisterTask task;
    public final RemoteAccessHelper remoteAccess;

    public ErrorAction(RegisterTask task, RemoteAccessHelper remoteAccess) {
        this.task = task;
        this.remoteAccess = remoteAccess;
    }

    @Override
    public void call(Throwable throwable) {
        remoteAccess.release();

        if (throwable instanceof TimeoutException) {
            task.registerCallback.callback.onResult(RegisterHelper.ResultCode.ERR_TIMEOUT, null);
        } else {
            task.registerCallback.callback.onResult(RegisterHelper.ResultCode.FAILED, null);
        }
    }
}
