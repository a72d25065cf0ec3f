/*
 * Reports a failed refresh to the RefreshTask's listener with the previously stored app list and
 * the result code derived from the exception.
 */
package com.draratro.tvsideview.common.dial;

import com.draratro.txp.http.HttpException;

public class RefreshFailureCallback implements Runnable {
    public final RefreshTask owner;
    public final HttpException error;

    public RefreshFailureCallback(final RefreshTask owner, final HttpException error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.callback.onAppList(owner.owner.getAppList(), owner.owner.toResultCode(error));
    }
}
