/*
 * Worker thread behind loadAppListAsync. It fetches the device description, downloads the app
 * list, then posts a success or failure callback through the client's handler.
 */
package com.draratro.tvsideview.common.dial;

import com.draratro.txp.http.HttpException;

public class ListTask extends Thread {
    public final DialExClient owner;
    public final AppListSource.AppListListener callback;

    public ListTask(final DialExClient owner, final AppListSource.AppListListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            owner.fetch(owner.getDescriptionUrl());
            DialExClient.requestAppList(owner);

            // An HttpException in either step skips the rest and posts the failure callback
            // instead.
            owner.getHandler().post(new ListSuccessCallback(this));
        } catch (HttpException e) {
            owner.getHandler().post(new ListFailureCallback(this, e));
        }
    }
}
