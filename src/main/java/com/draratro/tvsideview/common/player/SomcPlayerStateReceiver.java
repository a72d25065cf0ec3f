/*
 * Turns the video player's own playback broadcasts into the playbackstate actions that
 * SomcPlayerProxy listens for on Lollipop and later. For a started or paused action it builds the
 * matching playbackstate intent and copies its type and extras. It switches the data URI's scheme
 * to http so the proxy's filter matches, then sends it through LocalBroadcastManager. Paused
 * intents also get position and duration under the playbackstate extra names.
 */
package com.draratro.tvsideview.common.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.util.Logger;

public class SomcPlayerStateReceiver extends BroadcastReceiver {

    public static final String TAG = SomcPlayerStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent receivedIntent) {

        Logger.debug(TAG,"onReceive call");

        // Below Lollipop nothing is passed on, because there the proxy registers a global receiver
        // rather than a local one.
        if (receivedIntent == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Intent sendIntent;

        Logger.debug(TAG, "receive action : " + receivedIntent.getAction());

        if ("com.sonyericsson.video.player.service.action.PLAYBACK_STARTED".equals(receivedIntent.getAction())) {

            sendIntent = new Intent("com.sonyericsson.video.service.playbackstate.action.PLAYBACK_STARTED");

            // buildUpon keeps the authority, path, query and fragment and changes only the scheme.
            Uri httpUri = receivedIntent.getData().buildUpon().scheme("http").build();
            sendIntent.setDataAndType(httpUri,
                                      receivedIntent.getType());
            sendIntent.putExtras(receivedIntent.getExtras());

            // The result is true only when at least one local receiver matched, so false means no
            // proxy was listening.
            boolean result = LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);

            Logger.info(TAG,"sendBroadcast:"+ result);

        } else if ("com.sonyericsson.video.player.service.action.PLAYBACK_PAUSED".equals(receivedIntent.getAction())) {

            sendIntent = new Intent("com.sonyericsson.video.service.playbackstate.action.PLAYBACK_PAUSED");

            Uri httpUri = receivedIntent.getData().buildUpon().scheme("http").build();
            sendIntent.setDataAndType(httpUri,
                                      receivedIntent.getType());
            sendIntent.putExtras(receivedIntent.getExtras());
            // Each defaults to 0 when the player sends no position or duration.
            int pos = receivedIntent.getIntExtra("com.sonyericsson.video.player.service.extra.PLAYBACK_POSITION", 0);
            int duration = receivedIntent.getIntExtra("com.sonyericsson.video.player.service.extra.DURATION", 0);

            // putExtras above already copied the player's keys, so the paused intent carries
            // position and duration under both key names.
            sendIntent.putExtra("com.sonyericsson.video.service.playbackstate.extra.PLAYBACK_POSITION", pos);
            sendIntent.putExtra("com.sonyericsson.video.service.playbackstate.extra.DURATION", duration);

            boolean result = LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);

            Logger.info(TAG,"sendBroadcast:"+ result);

        }
    }
}
