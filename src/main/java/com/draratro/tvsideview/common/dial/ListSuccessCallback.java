/*
 * Reports a finished list load to the ListTask's listener with the stored app list and Ok.
 */
package com.draratro.tvsideview.common.dial;

public class ListSuccessCallback implements Runnable {
    public final ListTask owner;

    public ListSuccessCallback(final ListTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onAppList(owner.owner.getAppList(), ResultCode.Ok);
    }
}
