/*
 * Base for the app's activities: it ties each activity's start and stop to the application's
 * active count and to the connection, storage and remote-access services, and it keeps the screen
 * on while a download reports progress. onStart registers the download receiver and, on API 33 and
 * up, a predictive back callback; onStop undoes both, so the two calls must stay paired. On API 35
 * and up, setContentView wraps every layout in an edge-to-edge frame whose four bars are sized
 * from the system insets. Rotation and multi-window state are reported to the activity logger on
 * create, on configuration change and on multi-window change.
 */
package com.draratro.tvsideview;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.draratro.tvsideview.common.ConnectionServiceKiller;
import com.draratro.tvsideview.common.OtherServiceKiller;
import com.draratro.tvsideview.common.activitylog.ActivityLogger;
import com.draratro.tvsideview.common.recorder.RecorderSupportManager;
import com.draratro.tvsideview.common.remoteaccess.RAManager;
import com.draratro.tvsideview.common.util.DeviceCapabilities;
import com.draratro.tvsideview.common.util.PermissionUtil;
import com.draratro.tvsideview.ui.sequence.ScalarStorageMonitor;

import app.permission.PhonePermissionDialog;

public class BaseActivity extends AppCompatActivity {
    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every activity in the process: once set, no later activity shows
     * the phone permission dialog until the process restarts.
     */
    public static boolean permissionDialogShown = false;
    /**
     * Holds the exact instance registered in onStart, since getBackCallback() may return a
     * different object by onStop; it is null whenever nothing is registered.
     */
    private OnBackInvokedCallback registeredBackCallback;

    /**
     * A progress broadcast keeps the screen on; the completed, error and cancel actions in
     * registerDownloadReceiver's filter all fall to the else branch and let it turn off again.
     */
    public final BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if ("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_PROGRESS_NOTIFY".equals(action)) {
                    addKeepScreenFlag();
                } else {
                    removeKeepScreenFlag();
                }
            }
        }
    };

    /**
     * addKeepScreenFlag and removeKeepScreenFlag touch the window flag only while this returns
     * false, as it does here; a subclass returning true leaves the flag unchanged by download
     * broadcasts.
     */
    public boolean isKeepScreenAllowed() {
        return false;
    }

    /**
     * Checked in onStart to decide whether the connection helper is enabled.
     */
    public boolean canKeepScreenOn(TvSideView app) {
        return app.hasActiveWork();
    }

    public final void addKeepScreenFlag() {
        Window window = getWindow();
        if (window != null && !isKeepScreenAllowed()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public final void removeKeepScreenFlag() {
        Window window = getWindow();
        if (window != null && !isKeepScreenAllowed()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Reaches the framework's setContentView(int) directly, skipping the edge-to-edge wrapping
     * done by the override below.
     */
    public void setContentViewSuper(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Below API 35 the layout is used as is, with no bars around it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            setContentViewSuper(layoutResID);
            return;
        }
        // The edge-to-edge root must be a RelativeLayout: addView gives the inflated child its
        // parent's default layout params, and the cast below fails otherwise. The closing
        // setContentView(rootViewP35) picks the View overload, so this method does not recurse.
        ViewGroup rootViewP35 = (ViewGroup) View.inflate(this, R.layout.main_edge_to_edge, null);

        // Inflate the provided layout resource
        View inflatedLayout = View.inflate(this, layoutResID, null);

        // Add the inflated layout to the root view
        rootViewP35.addView(inflatedLayout);

        // Update layout parameters
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) inflatedLayout.getLayoutParams();
        // Fits the content between the four bars, whose sizes the insets listener sets; a bar of
        // size zero leaves that edge flush with the window.
        lParams.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
        lParams.addRule(RelativeLayout.BELOW, R.id.top_bar);
        lParams.addRule(RelativeLayout.START_OF, R.id.end_bar);
        lParams.addRule(RelativeLayout.END_OF, R.id.start_bar);
        inflatedLayout.setLayoutParams(lParams);

        // Apply window insets listener
        ViewCompat.setOnApplyWindowInsetsListener(rootViewP35, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsetsCompat) {
                // Takes the union of system bars, display cutout and navigation bars, so a cutout
                // deeper than the status bar still pushes content in.
                Insets systemBarInsets = windowInsetsCompat.getInsets(
                        WindowInsetsCompat.Type.systemBars()
                                | WindowInsetsCompat.Type.displayCutout()
                                | WindowInsetsCompat.Type.navigationBars()
                );

                // Adjust top bar height
                View topBar = findViewById(R.id.top_bar);
                // The bars are looked up in nesting order and each is sized only if every earlier
                // one was found. For example, a top inset of 80 and a bottom inset of 48 give a
                // top bar 80 high and a bottom bar 48 high; a left cutout of 100 in landscape
                // makes the start bar 100 wide.
                if (topBar != null) {
                    ViewGroup.LayoutParams layoutParams = topBar.getLayoutParams();
                    layoutParams.height = systemBarInsets.top;
                    topBar.setLayoutParams(layoutParams);

                    // Adjust bottom bar height
                    View bottomBar = findViewById(R.id.bottom_bar);
                    if (bottomBar != null) {
                        ViewGroup.LayoutParams bottomParams = bottomBar.getLayoutParams();
                        bottomParams.height = systemBarInsets.bottom;
                        bottomBar.setLayoutParams(bottomParams);

                        // Adjust start bar width
                        View startBar = findViewById(R.id.start_bar);
                        if (startBar != null) {
                            ViewGroup.LayoutParams startParams = startBar.getLayoutParams();
                            startParams.width = systemBarInsets.left;
                            startBar.setLayoutParams(startParams);

                            // Adjust end bar width
                            View endBar = findViewById(R.id.end_bar);
                            if (endBar != null) {
                                ViewGroup.LayoutParams endParams = endBar.getLayoutParams();
                                endParams.width = systemBarInsets.right;
                                endBar.setLayoutParams(endParams);
                                // Insets are consumed only when all four bars were found and
                                // sized, so child views do not pad themselves a second time.
                                return WindowInsetsCompat.CONSUMED;
                            }
                        }
                    }
                }

                // If any bar is missing, the insets pass on unchanged to the children.
                return windowInsetsCompat;
            }
        });

        // Set the content view to the root view
        setContentView(rootViewP35);
    }

    public void setBottomBarBackground(int resid) {
        // The bottom bar exists only in the API 35 edge-to-edge root, so earlier versions do
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View bottomBar = findViewById(R.id.bottom_bar);
            if (bottomBar != null) {
                bottomBar.setBackgroundResource(resid);
            }
        }
    }

    public final void registerDownloadReceiver() {
        // The filter holds the four download actions that downloadProgressReceiver handles.
        IntentFilter filter = new IntentFilter() {
            {
                addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_PROGRESS_NOTIFY");
                addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_COMPLETED_NOTIFY");
                addAction("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_NOTIFY");
                addAction("com.draratro.tvsideview.dtcpplayer.action.CANCEL_DOWNLOAD_RESULT_ACTION");
            }
        };

        // From API 33 a runtime receiver must state its export mode; not exported means broadcasts
        // from other apps do not reach it.
        if (DeviceCapabilities.isApi33OrLater()) {
            registerReceiver(downloadProgressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadProgressReceiver, filter);
        }
    }

    public final void unregisterDownloadReceiver() {
        // Must follow a matching registerDownloadReceiver(), because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered. The flag is cleared here
        // as well, since no completion broadcast can arrive once the receiver is gone.
        unregisterReceiver(downloadProgressReceiver);
        removeKeepScreenFlag();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Rotation and multi-window state are reported again whenever the configuration changes.
        ActivityLogger.getInstance().updateRotation(DeviceCapabilities.isInMultiWindow(this), getWindowManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Black navigation bar on API 35.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (getWindow() != null) {
                getWindow().setNavigationBarColor(Color.BLACK);
            }
        }

        ActivityLogger.getInstance().updateRotation(DeviceCapabilities.isInMultiWindow(this), getWindowManager());
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // Uses the new mode passed to the callback rather than querying the activity.
        ActivityLogger.getInstance().updateRotation(isInMultiWindowMode, getWindowManager());
    }

    @Override
    public void onStart() {
        super.onStart();
        TvSideView app = (TvSideView) getApplication();
        // Counts this activity as started before hasActiveWork() is checked below.
        app.adjustActiveCount(true);
        // Disable the contrast for the black navigation bar setting in API 35.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (getWindow() != null) {
                getWindow().setNavigationBarContrastEnforced(false);
            }
        }

        // With work active, both service killers are stopped, undoing a start from an earlier
        // onStop, and the storage monitor's timer is ensured.
        if (((TvSideView) getApplication()).hasActiveWork()) {
            ConnectionServiceKiller.getInstance().stop();
            OtherServiceKiller.getInstance().stop();
            ScalarStorageMonitor.getInstance().ensureTimer(this);
        }

        if (app.getRemoteClientManager().isRemoteAccessEnabled()) {
            // Below Android Q without READ_PHONE_STATE, remote access waits on the permission
            // dialog: start5 runs only when the user denies, and nothing runs on grant. On Q and
            // later, or with the permission held, it starts at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && !PermissionUtil.isPermissionGranted(this, "android.permission.READ_PHONE_STATE")) {
                // The phone permission dialog is shown only once per process.
                if (app.getRemoteClientManager().shouldShowPermissionDialog() && !permissionDialogShown) {
                    permissionDialogShown = true;
                    new PhonePermissionDialog(BaseActivity.this).showRationale(new PhonePermissionDialog.PhonePermissionCallback() {
                        @Override
                        public void onGranted() {
                        }

                        @Override
                        public void onDenied() {
                            RAManager.getInstance().start5(app);
                        }
                    });
                }
            } else {
                RAManager.getInstance().start5(app);
            }
        }
        if (canKeepScreenOn(app)) {
            app.getConnectionHelper().setEnabled(true);
        }

        // The recorder support manager is initialized only when it has no context yet, so only the
        // first started activity supplies it; pairing resumes on every start.
        if (!RecorderSupportManager.getInstance().hasContext()) {
            RecorderSupportManager.getInstance().initialize(this);
        }
        RecorderSupportManager.getInstance().resumePairing();

        // Needs API 33+ and a non-null getBackCallback(). onStop unregisters the instance
        // registered here, as getBackCallback() may return a new one each time.
        if (supportsPredictiveBack()) {
            registeredBackCallback = getBackCallback();
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, registeredBackCallback);
        }

        // Paired with unregisterDownloadReceiver in onStop.
        registerDownloadReceiver();
    }

    @TargetApi(android.os.Build.VERSION_CODES.TIRAMISU)
    public OnBackInvokedCallback getBackCallback() {
        // Returning null, as the base does, keeps predictive back off; a subclass opts in by
        // returning a callback.
        return null;
    }

    @TargetApi(android.os.Build.VERSION_CODES.TIRAMISU)
    public boolean supportsPredictiveBack() {
        // Calls getBackCallback() here, and onStart calls it again when this is true.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (getBackCallback() != null);
    }

    @Override
    public void onStop() {
        ((TvSideView) getApplication()).adjustActiveCount(false);

        // Once this activity's count is removed and no work is left, the service killers start,
        // remote access shutdown is scheduled and the storage timer stops.
        if (!((TvSideView) getApplication()).hasActiveWork()) {
            ConnectionServiceKiller.getInstance().start();
            RAManager.getInstance().scheduleShutdown();
            OtherServiceKiller.getInstance().start();
            ScalarStorageMonitor.getInstance().stopTimer();
        }

        // Set only on API 33 and up, so getOnBackInvokedDispatcher is not reached on older
        // versions.
        if (registeredBackCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(registeredBackCallback);
            registeredBackCallback = null;
        }

        unregisterDownloadReceiver();

        // All teardown above runs before super.onStop().
        super.onStop();
    }
}
