/*
 * Worker thread behind refreshAppListAsync. It downloads only the app list, without fetching the
 * description again, then posts a success or failure callback through the client's handler.
 */
package com.draratro.tvsideview.common.dial;

import com.draratro.txp.http.HttpException;

public class RefreshTask extends Thread {
    public final DialExClient owner;
    public final AppListSource.AppListListener callback;

    public RefreshTask(final DialExClient owner, final AppListSource.AppListListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Relies on appsListUrl from an earlier description fetch.
            DialExClient.requestAppList(owner);
            owner.getHandler().post(new RefreshSuccessCallback(this));
        } catch (HttpException e) {
            owner.getHandler().post(new RefreshFailureCallback(this, e));
        }
    }
}
