/*
 * Calls apiHelper.startEpgOnTvSideView unless the activity is finishing. When the call returns
 * true it starts the wearable ConfirmationActivity with animation_type 2. When it returns false it
 * posts ConnectErrorToastTask to the UI thread, because the toast cannot be shown from this task's
 * thread.
 */
package com.draratro.wearableapp;

import android.content.Intent;
import android.support.wearable.activity.ConfirmationActivity;

class StartEpgTask
        implements Runnable
{
    final StartEpgClickListener listener;

    StartEpgTask(StartEpgClickListener owner)
    {
        this.listener = owner;
    }

    @Override
    public void run() {
        if (!this.listener.activity.isFinishing()) {
            if (this.listener.activity.apiHelper.startEpgOnTvSideView()) {
                Intent confirmIntent = new Intent(this.listener.activity, ConfirmationActivity.class);
                confirmIntent.putExtra("animation_type", 2);
                this.listener.activity.startActivity(confirmIntent);
            } else {
                this.listener.activity.runOnUiThread(new ConnectErrorToastTask(this));
            }
        }
    }
}
