package com.draratro.wearableapp;

/**
 * Asks the phone for the power status of the chosen TV, once a TV is selected. Runs on the
 * activity's executor, because the send looks up the connected nodes and waits for them. Does
 * nothing once the activity is finishing.
 */
class LoadTvsTask implements Runnable {
    final MainActivity activity;

    LoadTvsTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!this.activity.isFinishing()) {
            this.activity.tvsView.checkTvStatus();
        }
    }
}
