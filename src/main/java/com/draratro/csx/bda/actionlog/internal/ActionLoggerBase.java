/*
 * Serves as an abstract base for loggers. It checks and keeps an app id and the shared
 * ActionLogUtilContext. Both send overloads funnel into sendActionLog, which subclasses implement
 * together with init.
 */
package com.draratro.csx.bda.actionlog.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.CSXActionLoggerConfig;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;

public abstract class ActionLoggerBase implements CSXActionLogger {

    private final String mAppId;
    protected final ActionLogUtilContext mActionLogUtilContext;

    /**
     * Rejects an empty appId and a null context before any field is assigned, so a built logger
     * always holds both.
     */
    public ActionLoggerBase(@NonNull String appId, @NonNull ActionLogUtilContext actionLogUtilContext) {
        CheckUtils.checkNotEmptyArgument(appId, "appId");
        CheckUtils.checkNotNullArgument(actionLogUtilContext, "ActionLogClient");

        mAppId = appId;
        mActionLogUtilContext = actionLogUtilContext;
    }

    @Override
    public void send(ActionLog.Action action) {
        // Passes null contents, so sendActionLog implementations must accept a null second
        // argument.
        sendActionLog(action, null);
    }

    @Override
    @Deprecated
    public void send(ActionLog.Action action, ActionLog.Contents contents) {
        sendActionLog(action, contents);
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    abstract public void init(@NonNull CSXActionLoggerConfig config);

    abstract public void sendActionLog(ActionLog.Action action, ActionLog.Contents contents);

}
