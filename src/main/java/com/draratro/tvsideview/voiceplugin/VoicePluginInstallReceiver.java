/*
 * Watches a broadcast for one fixed plugin package and, when it matches, starts the voice plugin.
 * It starts the plugin from the currently tracked RemoteActivity, through the application's
 * launcher, if that activity exists and is not finishing.
 */
package com.draratro.tvsideview.voiceplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.remote.RemoteActivity;
import com.draratro.tvsideview.functions.remote.RemoteActivityTracker;

public class VoicePluginInstallReceiver extends BroadcastReceiver {
    private static final String PACKAGE_PREFIX = "package:";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() != null) {
            // The whole data string must equal the prefix plus that package name; any other
            // package is ignored.
            if (intent.getData().toString().equals(PACKAGE_PREFIX + "com.example.tvsideview.voiceplugin")) {
                onPluginInstalled();
            }
        }
    }
    
    private void onPluginInstalled() {
        RemoteActivity activity = RemoteActivityTracker.getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            ((TvSideView) activity.getApplication()).getVoicePluginLauncher().launch(activity, RemoteActivity.LAUNCH_SOURCE);
        }
    }
}
