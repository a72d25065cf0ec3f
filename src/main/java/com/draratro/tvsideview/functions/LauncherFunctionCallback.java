/*
 * Launcher-side listener that runs when a function is executed. It logs a screen view, hands the
 * run's arguments to the function's fragment and shows that fragment in the LauncherActivity,
 * unless the same function is already current. The activity is held weakly, and if it is gone
 * nothing happens.
 */
package com.draratro.tvsideview.functions;

import android.os.Bundle;

import com.draratro.tvsideview.functions.epg.RootEpgFragment;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.util.ScreenIdResolver;

import java.lang.ref.WeakReference;

public class LauncherFunctionCallback implements FunctionActionListener {

    public static final String TAG = "d";

    public static final String RESELECT_KEY = "FORCE_RESELECT_FUNCTION";

    public final ActionLogManager activityLogger;

    /**
     * Held weakly so a pending callback never keeps a finished activity in memory.
     */
    public final WeakReference<LauncherActivity> activityRef;
    public final FunctionFragment function;
    public final String functionTag;

    public LauncherFunctionCallback(LauncherActivity context, FunctionFragment fragment, String tag) {
        activityRef = new WeakReference<>(context);
        function = fragment;
        functionTag = tag;
        activityLogger = ((TvSideView) context.getApplication()).getActionLogManager();
    }

    @Override
    public void onFunctionExecuted(Bundle args, ExecuteType type) {
        LauncherActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        if (function == null) {
            return;
        }

        // The guide (RootEpgFragment) is left out of action logging.
        if (!(function instanceof RootEpgFragment)) {
            activityLogger.reportScreenView(ScreenIdResolver.resolveScreenId(functionTag), type);
        }

        boolean isSelectAgain = false;

        if (args != null) {
            // An args Bundle holding true under RESELECT_KEY forces the fragment to be shown again
            // even when it is already current.
            isSelectAgain = args.getBoolean(RESELECT_KEY, false);
        }

        // setArguments throws IllegalStateException once the fragment's state is saved; the new
        // args are then dropped and the run continues.
        try {
            function.setArguments(args);
        } catch (IllegalStateException exc) {
            // NOP
        }

        // if selected function is already being shown, then just onAlreadySelected
        boolean showCurrent = activity.getCurrentFragment() == null ||
                !functionTag.equals(((FunctionFragment) activity.getCurrentFragment()).getFunctionId()) ||
                isSelectAgain ||
                type.equals(ExecuteType.notification);

        // Example: the current fragment's id equals functionTag, no reselect flag is set and the
        // type is not notification, so showCurrent is false and only onAlreadySelected runs. Any
        // one of the four conditions being true shows the fragment instead. The current fragment
        // is cast to FunctionFragment.
        if (!showCurrent) {
            onAlreadySelected();
        } else {
            LauncherActivity context = activityRef.get();
            if (context != null) {
                // Before the fragment is shown, the up button is turned off and the recording
                // reminder badge is refreshed.
                context.setHomeUpEnabled(false);
                context.updateRecordingReminderBadge();
            }

            activity.showFragment(function, null);
        }
    }

    /**
     * Called when the selected function is already shown; does nothing by default.
     */
    public void onAlreadySelected() {
    }
}
