/*
 * Invisible entry point that forwards its incoming intent to AlbumPlayer and closes at once,
 * reporting the outcome as the activity result. A static helper switches this entry on or off in
 * the package manager, depending on whether AlbumPlayer is available.
 */
package com.draratro.tvsideview.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.util.ExternalAppsUtil;

import tvs.app.core.common.util.DebugLog;
import tvs.app.core.common.util.NetworkStateChecker;

public class AlbumPlayerLaunchActivity extends Activity {

    public static final String TAG = AlbumPlayerLaunchActivity.class.getSimpleName();

    // Enables this activity only while AlbumPlayer is available.
    public static void updateComponentState(final Context context) {
        final int enableState;

        // On devices that NetworkStateChecker reports as unsupported, the component's setting is
        // left unchanged.
        if (!NetworkStateChecker.isSupported(context)) {
            DebugLog.d(TAG, "This device is not supported.");
            return;
        }

        if (ExternalAppsUtil.isAlbumPlayerAvailable(context)) {
            DebugLog.d(TAG, "AlbumPlayer is available.");
            enableState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } else {
            DebugLog.d(TAG, "AlbumPlayer is not available.");
            enableState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }

        final PackageManager pm = context.getPackageManager();
        final ComponentName pmComponentName = new ComponentName(context, AlbumPlayerLaunchActivity.class);

        final int currentState = pm.getComponentEnabledSetting(pmComponentName);
        DebugLog.d(TAG, "The current enabled setting is " + currentState);
        // getComponentEnabledSetting can return COMPONENT_ENABLED_STATE_DEFAULT (0), which matches
        // neither ENABLED (1) nor DISABLED (2), so a component still in its default state is
        // always written once.
        if (currentState == enableState) {
            DebugLog.d(TAG, "No need to change the enabled setting.");
            return;
        }

        DebugLog.d(TAG, "Change the enabled setting to " + enableState);
        // DONT_KILL_APP keeps the app's process running while the component state changes.
        pm.setComponentEnabledSetting(pmComponentName, enableState, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        boolean success = false;
        // A missing intent counts as a failed launch and yields RESULT_CANCELED.
        if (intent != null) {
            success = ExternalAppsUtil.launchAlbumPlayer(this, intent, ExecuteType.otherapp);
        }

        setResult(success ? RESULT_OK : RESULT_CANCELED);
        // The activity never shows UI of its own; it finishes in the same onCreate.
        finish();
    }
}
