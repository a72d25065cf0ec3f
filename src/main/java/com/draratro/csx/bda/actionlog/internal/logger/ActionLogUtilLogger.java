/*
 * Provides one shared AndroidLog instance; the private constructor leaves getLogger as the only
 * way to reach it.
 */
package com.draratro.csx.bda.actionlog.internal.logger;

import com.draratro.csx.bda.actionlog.tool.consolelogger.AndroidLog;

/**
 * The console logger of the action log library.
 */
public final class ActionLogUtilLogger extends AndroidLog {

    private static final ActionLogUtilLogger sLogger = new ActionLogUtilLogger();

    private ActionLogUtilLogger() {
    }

    public static ActionLogUtilLogger getLogger() {
        return sLogger;
    }
}
