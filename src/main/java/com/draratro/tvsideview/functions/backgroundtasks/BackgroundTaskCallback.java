/*
 * Callbacks a background task uses to report its start and its completion.
 */
package com.draratro.tvsideview.functions.backgroundtasks;

public interface BackgroundTaskCallback {

    public void onStarted();

    public void onCompleted();
}
