/*
 * Entry activity that does launch bookkeeping, then immediately hands off to another activity and
 * finishes. onCreate requests ads initialization, logs device settings and the launch source, and
 * enables the remote manager, then forwards the incoming intent through a PendingIntent. The
 * target is LauncherActivity when setup is complete and not skipped, and InitialSetupActivity
 * otherwise. Either way only whitelisted String and Boolean extras are copied over, together with
 * the action and data.
 */
package com.draratro.tvsideview;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActivityLogger;
import com.draratro.tvsideview.common.activitylog.NotificationAction;
import com.draratro.tvsideview.common.util.DeviceCapabilities;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;

import java.util.ArrayList;
import java.util.Arrays;

import launch.LaunchHelper;
import app.setup.StepSkipUtils;

/**
 * Main starting point for TVSideView
 */
public class MainActivity extends BaseActivity implements OnInitializationCompleteListener {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * An extra denoting that the user has landed at the Main Activity from a notification.
     */
    public static final String EXTRA_LAUNCHED_FROM_NOTIFICATION = "extra_is_launched_from_notification";

    /**
     * Process-wide and set only by onInitializationComplete, so onCreate keeps requesting
     * initialization until one request has completed.
     */
    public static boolean adsInitialized = false;

    public final void refreshActivityLog() {
        ActivityLogger.getInstance().reportDeviceSettings();
        ActivityLogger.getInstance().reportLaunchLegacy();
    }

    /**
     * Returns a new bundle holding only allowed keys whose values are String or Boolean; any other
     * value type is dropped even for an allowed key. For example, extras {EXTRA_NEXT_FUNCTION:
     * "epg", other: "x", extra_is_launched_from_notification: true} yield the first and third
     * entries, and a source with no extras yields an empty bundle.
     */
    public final Bundle copyAllowedExtras(Intent source) {
        Bundle bundle = new Bundle();
        Bundle oldBundle = source.getExtras();
        if (oldBundle == null) {
            return bundle;
        }
        for (String key : oldBundle.keySet()) {
            Object value = oldBundle.get(key);
            if (!isAllowedExtraKey(key)) {
                continue;
            }
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            }
        }
        return bundle;
    }

    public final Intent buildLauncherIntent() {
        Intent transferIntent = new Intent(this, LauncherActivity.class);
        transferIntent.putExtras(copyAllowedExtras(getIntent()));
        // Action and data are carried over unchanged alongside the filtered extras.
        transferIntent.setAction(getIntent().getAction());
        transferIntent.setData(getIntent().getData());
        return transferIntent;
    }

    public final Intent buildRedirectIntent() {
        // When no setup step is pending and setup has been completed, this goes to
        // LauncherActivity. In every other case it goes to InitialSetupActivity.
        if (!StepSkipUtils.shouldSkipSetup((TvSideViewApplication) getApplication())
                && ((TvSideViewApplication) getApplication()).getPreferences().isSetupComplete()) {
            return buildLauncherIntent();
        }
        String targetActivity = InitialSetupActivity.class.getName();
        Intent originalIntent = getIntent();
        Intent transferIntent = new Intent();

        // Sent as a launcher-category intent that clears activities above an existing instance in
        // its task and reuses that instance when it is on top.
        transferIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        transferIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When the task is relaunched from recents, the old intent's extras, action and data are
        // not forwarded, so an earlier request is not replayed.
        if (originalIntent != null
                && (originalIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            transferIntent.putExtras(copyAllowedExtras(originalIntent));
            transferIntent.setAction(originalIntent.getAction());
            transferIntent.setData(originalIntent.getData());
        }

        // Explicit component built from the package name and the setup activity's class name.
        transferIntent.setComponent(new ComponentName(((TvSideView) getApplication()).getPackageName(), targetActivity));
        return transferIntent;
    }

    public final boolean isAllowedExtraKey(String key) {
        if (key == null) {
            return false;
        }

        // Handle here any additional keys that must be added to the new launcher intent
        ArrayList<String> allowedExtras = new ArrayList<>(Arrays.asList(
                EXTRA_LAUNCHED_FROM_NOTIFICATION,
                "EXTRA_NEXT_FUNCTION",
                "recording_reminder_season_id_key"
        ));

        // The list is rebuilt on each call, and matching is exact and case-sensitive.
        return allowedExtras.contains(key);
    }

    /**
     * Detects the "View local videos" intent.
     * Ignores nulls and otherwise non-relevant data.
     *
     * @param intent the intent that will be checked
     * @return true if the supplied intent was a View Local Videos intent, otherwise false.
     */
    public final boolean isViewLocalVideosIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        return "com.draratro.tvsideview.action.VIEW_LOCAL_VIDEOS".equals(intent.getAction());
    }

    public final void launchRedirectAndFinish() {
        Intent transferIntent = buildRedirectIntent();
        // Request code 0 with FLAG_UPDATE_CURRENT means this intent's extras replace those of any
        // earlier matching pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                transferIntent, DeviceCapabilities.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        try {
            // If the pending intent was cancelled, nothing is started, but the activity still
            // finishes.
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {

        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MiscUtils.startStopWatch("Main Activity onCreate");

        if (!adsInitialized) {
            MobileAds.initialize(this, this);
        }

        TvSideView espressoApp = (TvSideView) getApplication();

        refreshActivityLog();

        // MainActivity calls this without a null check, relying on TvSideView.onCreate having
        // created the remote manager in the main process.
        espressoApp.getRemoteManager().setEnabled(true);

        final Intent intent = getIntent();
        // check if user has landed from notification
        if (intent != null && intent.getBooleanExtra(EXTRA_LAUNCHED_FROM_NOTIFICATION, false)) {
            ActivityLogger.getInstance().reportLaunchFromNotification();
            ActivityLogger.getInstance().reportNotifyEvent(
                    NotificationAction.NotificationType.update,
                    NotificationAction.ActionType.click);
        }

        if (isViewLocalVideosIntent(intent)) {
            ActivityLogger.getInstance().reportLaunchFromVideoPlaceholder();
        }

        // finish() only marks the activity to close, so LaunchHelper.onLaunch below still runs
        // during this onCreate.
        launchRedirectAndFinish();

        LaunchHelper.onLaunch(this, 0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls, including those in the
        // redirect builders, read the newest one.
        setIntent(intent);
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        // Marks ads as initialized for the rest of the process, which stops further initialize
        // calls from onCreate.
        adsInitialized = true;
    }
}
