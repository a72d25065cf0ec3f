/*
 * Shows a short toast with the wear-to-mobile connection error string on the activity reached
 * through the owning StartEpgTask's listener; StartEpgTask posts it when the start call returns
 * false.
 */
package com.draratro.wearableapp;

import android.widget.Toast;

import com.draratro.tvsideview.phone.R;

class ConnectErrorToastTask
        implements Runnable
{
    final StartEpgTask task;

    ConnectErrorToastTask(StartEpgTask owner)
    {
        this.task = owner;
    }

    @Override
    public void run() {
        Toast.makeText(this.task.listener.activity,
                this.task.listener.activity.getResources().getString(R.string.IDMR_TEXT_ERRMSG_WEAR_CONNECT_MOBILE), Toast.LENGTH_SHORT).show();
    }
}
