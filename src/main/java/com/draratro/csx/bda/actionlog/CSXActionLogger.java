package com.draratro.csx.bda.actionlog;

import com.draratro.csx.bda.actionlog.format.ActionLog;

/**
 * Sends the action logs of one app (by its app id). Each log carries the logger's current
 * service info, the action and its contents.
 */
public interface CSXActionLogger {

    void send(ActionLog.Action action);

    /**
     * @deprecated send the contents with the action through {@link #send(ActionLog.Action)}.
     */
    @Deprecated
    void send(ActionLog.Action action, ActionLog.Contents contents);

    String getAppId();

    /**
     * The service info sent with each log; callers amend it and set it back.
     */
    ActionLog.ServiceInfo currentServiceInfo();

    void setServiceInfo(ActionLog.ServiceInfo serviceInfo);

    /**
     * The user id sent with each log; null sends none.
     */
    void setUid(String uid);

    /**
     * The kind of device sending, e.g. "Phone" or "Tablet".
     */
    void setHardType(String hardType);
}
