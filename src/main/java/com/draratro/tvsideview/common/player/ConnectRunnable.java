/*
 * Runs on the player's handler and starts the browse for a ConnectTask, passing the task's own
 * BrowseCallback as the listener so each result goes back through that task.
 */
package com.draratro.tvsideview.common.player;

public class ConnectRunnable implements Runnable {
    private final ConnectTask task;
    private final String udn;
    private final String titleId;
    
    public ConnectRunnable(ConnectTask task, String udn, String titleId) {
        this.task = task;
        this.udn = udn;
        this.titleId = titleId;
    }
    
    @Override
    public void run() {
        task.player.connectAndPlay(udn, titleId, task.attribute, task.browseCallback);
    }
}
