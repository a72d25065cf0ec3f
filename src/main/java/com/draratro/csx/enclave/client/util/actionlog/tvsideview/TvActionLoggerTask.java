/*
 * Packages one TV action-log request for LogUtilAsyncTask. The constructor captures the logger,
 * the API kind and the argument array and hands the callback to the superclass. doInBackground
 * forwards them to dispatchTvActionLogger and returns its int result.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview;

import com.draratro.csx.enclave.client.util.actionlog.tvsideview.threadutil.LogUtilAsyncTask;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.threadutil.LogUtilCallback;

class TvActionLoggerTask extends LogUtilAsyncTask {

    final TVSideViewActionLogger logger;
    final TVActionLoggerAPI api;
    /**
     * The array is kept as passed, not copied, so any change to it before doInBackground runs
     * reaches the dispatch.
     */
    final Object[] objs;

    TvActionLoggerTask(TVSideViewActionLogger tvSideViewActionLogger, LogUtilCallback logCallback,
            TVActionLoggerAPI api, Object[] objs) {
        super(logCallback);
        this.logger = tvSideViewActionLogger;
        this.api = api;
        this.objs = objs;
    }

    @Override
    public int doInBackground() {
        return logger.dispatchTvActionLogger(api, objs);
    }
}
