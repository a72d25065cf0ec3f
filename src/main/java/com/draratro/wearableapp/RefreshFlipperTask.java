/*
 * Refreshes the activity's remoteView, but skips the call once the activity is finishing so no
 * view work reaches a closing screen.
 */
package com.draratro.wearableapp;

class RefreshFlipperTask implements Runnable {
    final MainActivity activity;

    RefreshFlipperTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!this.activity.isFinishing()) {
            this.activity.remoteView.refresh();
        }
    }
}
