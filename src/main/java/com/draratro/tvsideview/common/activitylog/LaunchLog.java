/*
 * Records an app launch: log stores an optional start source and screen id, and initialize sends a
 * launch action with the start source's id and the screen id, either of which may be null.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSLaunchAction;

public class LaunchLog implements ActionLogSink {
    public static final String TAG = "m";

    public ActionLogUtil.StartFrom startFrom;
    public String screenId;

    @Override
    public void initialize(CSXActionLogger bdaActionLogger) {
        String startFrom = getStartFrom();
        String screenId = getScreenId();
        TVSLaunchAction action = new TVSLaunchAction();
        action.setStartFrom(startFrom);
        action.setScreenId(screenId);
        bdaActionLogger.send(action);
    }

    @Override
    public boolean shouldLog(Object... params) {
        // Both arguments may be null, so a launch can be logged with no known source or screen.
        return params.length == 2
            && (params[0] instanceof ActionLogUtil.StartFrom || params[0] == null)
            && (params[1] instanceof String || params[1] == null);
    }

    @Override
    public void log(Object... params) {
        startFrom = (ActionLogUtil.StartFrom) params[0];
        screenId = (String) params[1];
    }

    public final String getScreenId() {
        if (screenId == null) {
            return null;
        } else {
            return screenId;
        }
    }

    /**
     * Yields the start source's id, or null when no source was given.
     */
    public final String getStartFrom() {
        if (startFrom == null) {
            return null;
        } else {
            startFrom.name();
            startFrom.getId();
            return startFrom.getId();
        }
    }
}
