/*
 * Reports a finished refresh to the RefreshTask's listener with the newly stored app list and Ok.
 */
package com.draratro.tvsideview.common.dial;

public class RefreshSuccessCallback implements Runnable {
    public final RefreshTask owner;

    public RefreshSuccessCallback(final RefreshTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onAppList(owner.owner.getAppList(), ResultCode.Ok);
    }
}
