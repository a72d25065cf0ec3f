/*
 * Chooses the activity's next UI step from the connected nodes and the TV list, and posts it with
 * runOnUiThread. With no node it shows child 1. With nodes but no TV list it requests registered
 * devices and toasts if that returns false. Otherwise it updates the view.
 */
package com.draratro.wearableapp;

import java.util.Collection;

class CheckConnectionTask implements Runnable {
    final MainActivity activity;

    CheckConnectionTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Nothing is posted once the activity is finishing.
        if (!this.activity.isFinishing()) {
            Collection nodeIds = this.activity.apiHelper.getConnectedNodeIds();
            if (nodeIds.isEmpty()) {
                this.activity.runOnUiThread(new ShowFirstPageTask(this));
            } else if (this.activity.tvsList == null) {
                if (!this.activity.apiHelper.getRegisteredBraviaDevs()) {
                    this.activity.runOnUiThread(new ConnectTimeoutToastTask(this));
                }
            } else {
                this.activity.runOnUiThread(new RetryConnectionTask(this));
            }
        }
    }
}
