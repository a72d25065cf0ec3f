package com.draratro.csx.ad.mobile.view;

/**
 * Runs on the UI thread when the advertising ID could not be read: the load or reload goes on
 * without it.
 */
final class AdIdFailureRunnable implements Runnable {

    private final WebAdViewWithGoogleAdId$AdIdTask task;

    AdIdFailureRunnable(WebAdViewWithGoogleAdId$AdIdTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.onAdIdReceived(null, task.progressType);
    }
}
