/*
 * Click handler that hands the work to the activity's executor as a StartEpgTask, so onClick
 * returns without waiting for the request.
 */
package com.draratro.wearableapp;

import android.view.View;

class StartEpgClickListener implements View.OnClickListener {
    final MainActivity activity;

    StartEpgClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.executor.execute(new StartEpgTask(this));
    }
}
