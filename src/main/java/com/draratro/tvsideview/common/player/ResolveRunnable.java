/*
 * Replays the player's cached metadata through the task's BrowseCallback, so the resolution check
 * and caching run again. The count from countTimers for this udn and title is passed in the
 * position argument.
 */
package com.draratro.tvsideview.common.player;

import com.draratro.tvsideview.common.TvSideViewApplication;

/**
 * Delivers the cached metadata together with the stored position.
 */
public class ResolveRunnable implements Runnable {
    private final ConnectTask task;

    public ResolveRunnable(ConnectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        TvSideViewApplication app = (TvSideViewApplication) task.player.context;
        int num = app.getFeatureManager().countTimers(task.udn, task.titleId);
        task.browseCallback.onMetadata(task.player.metadata, task.titleId, num);
    }
}
