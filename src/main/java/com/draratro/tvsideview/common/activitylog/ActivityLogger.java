package com.draratro.tvsideview.common.activitylog;

import android.content.Context;

/**
 * The name under which the Application and older screens reach the activity log: it is
 * {@link ActionLogManager}, started once at launch.
 */
public final class ActivityLogger {

    private ActivityLogger() {
    }

    /**
     * Starts the log manager; called once from the Application's start-up thread.
     */
    public static void initialize(Context context, String keyOption) {
        ActionLogManager.startInit(context, keyOption);
    }

    public static ActionLogManager getInstance() {
        return ActionLogManager.getInstance();
    }
}
