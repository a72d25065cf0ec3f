/*
 * Reports a failed list load to the ListTask's listener, passing the stored app list, which may be
 * old or empty, and the result code derived from the exception.
 */
package com.draratro.tvsideview.common.dial;

import com.draratro.txp.http.HttpException;

public class ListFailureCallback implements Runnable {
    public final ListTask owner;
    public final HttpException error;

    public ListFailureCallback(final ListTask owner, final HttpException error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.callback.onAppList(owner.owner.getAppList(), owner.owner.toResultCode(error));
    }
}
