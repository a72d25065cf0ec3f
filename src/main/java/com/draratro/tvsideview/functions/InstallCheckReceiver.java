/*
 * Reacts to a broadcast whose data names the player plugin package. When the URI matches, it tells
 * in-process listeners through a local broadcast that the plugin changed, restarts the session
 * from the factory, and refreshes the application's plugin manager. Any other package URI is only
 * logged.
 */
package com.draratro.tvsideview.functions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.common.telvalin.TelvaLinFactory;
import com.draratro.tvsideview.common.telvalin.TelvaLinSession;

public class InstallCheckReceiver extends BroadcastReceiver {
    private static String TAG = InstallCheckReceiver.class.getSimpleName();
    private static String PLAYER_PACKAGE_URI = "package:com.draratro.tvsideview.dtcpplayer";

    @Override
    public void onReceive(Context context, Intent intent) {
        DevLog.v(TAG, "LauncherActivity onReceive :" + intent.getAction());
        DevLog.v(TAG, "LauncherActivity uri :" + intent.getDataString());

        // This is an exact string match on the full data URI, so a null data string or any other
        // package skips all the work below.
        if (PLAYER_PACKAGE_URI.equals(intent.getDataString())) {
            DevLog.v(TAG, "LauncherActivity package changed.");
            Intent intent2 = new Intent("com.draratro.tvsideview.common.player.PlayerManager.PLAYER_PLUGIN_UPDATE_ACTION");
            boolean ret = LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
            DevLog.v(TAG, "LauncherActivity sendBroadcast:" + ret);

            TelvaLinSession session = TelvaLinFactory.getSession(context);
            session.stop();
            session.reset();
            session.start();
            ((TvSideViewApplication)context.getApplicationContext()).getPlayerPluginManager().refresh();
        }
    }
}
