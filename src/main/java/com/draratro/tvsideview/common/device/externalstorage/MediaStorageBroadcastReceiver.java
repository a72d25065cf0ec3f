/*
 * Handles each received broadcast twice: first through a new TransferBroadcastActions instance,
 * then by passing the intent's data URI and action to MediaStorageHelper, in that order.
 */
package com.draratro.tvsideview.common.device.externalstorage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.common.telvalin.TransferBroadcastActions;

public class MediaStorageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new TransferBroadcastActions().onReceive(context, intent);

        MediaStorageHelper.handleIntent(context, intent.getData(), intent.getAction());
    }
}
