/*
 * Sends a TVSTerminateAction with no contents, taking its duration from the single Long stored by
 * log.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSTerminateAction;

public class TerminateActionLog implements ActionLogSink {

    public static final String ACTION_TAG = "A";

    public long duration;

    @Override
    public void initialize(CSXActionLogger csxActionLogger) {

        final TVSTerminateAction action = new TVSTerminateAction();
        action.setDuration(duration);

        csxActionLogger.send(action);
    }

    @Override
    public boolean shouldLog(Object... args) {
        // Only one non-null Long passes, which keeps the unboxing in log from throwing; an Integer
        // such as a plain 5 fails.
        return (args.length == 1 && args[0] instanceof Long);
    }

    @Override
    public void log(Object... args) {
        duration = (Long)args [0];
    }

}
