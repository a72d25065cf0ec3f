/*
 * Reports FAILED with a null string to the registration's callback; RegisterTask posts it when no
 * device id is stored.
 */
package com.draratro.tvsideview.common.player;

public class FailureRunnable implements Runnable {

    public final RegisterTask task;

    public FailureRunnable(RegisterTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.registerCallback.callback.onResult(RegisterHelper.ResultCode.FAILED, null);
    }
}
