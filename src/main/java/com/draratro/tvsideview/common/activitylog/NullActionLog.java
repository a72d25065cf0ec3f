/*
 * Accepts any arguments and does nothing: shouldLog always returns true, and log and initialize
 * are empty.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;

public class NullActionLog implements ActionLogSink {
    @Override
    public void initialize(CSXActionLogger bdaActionLogger) {
    }

    @Override
    public boolean shouldLog(Object... params) {
        return true;
    }

    @Override
    public void log(Object... params) {
    }

}
