/*
 * Records a notification event. log stores a notification type, an action type and an optional
 * message id. initialize sends a notify action whose source comes from the action type, with one
 * event content entry that holds the message id and an event id derived from the notification
 * type.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSNotifyAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSEventContentInfo;

public class NotifyLog implements ActionLogSink {
    public static final String TAG = "o";

    public NotificationAction.NotificationType notificationType;
    public NotificationAction.ActionType actionType;
    public String messageId;

    @Override
    public void initialize(CSXActionLogger bdaActionLogger) {
        TVSNotifyAction action = new TVSNotifyAction();
        action.setNotifyFrom(getNotifyFrom().getValue());
        TVSEventContentInfo content = new TVSEventContentInfo();
        content.setEventId(getEventId());
        content.setMessageId(messageId);
        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(content);

        bdaActionLogger.send(action, contents);
    }

    @Override
    public boolean shouldLog(Object... params) {
        return params.length == 3
            && (params[0] instanceof NotificationAction.NotificationType)
            && (params[1] instanceof NotificationAction.ActionType)
            && ((params[2] instanceof String)|| params[2] == null);
    }

    @Override
    public void log(Object... params) {
        notificationType = (NotificationAction.NotificationType) params[0];
        actionType = (NotificationAction.ActionType) params[1];
        // A null third argument leaves messageId as it was, so a value from an earlier call on the
        // same instance is kept.
        if (params[2] != null) {
            messageId = (String) params[2];
        }
    }

    /**
     * Maps send to SEND_TO_OS and click to CLICK_BY_USER, and any other action type to null.
     * initialize calls getValue on the result, so it needs one of those two action types.
     */
    public final ActionLogUtil.NotifyFrom getNotifyFrom() {
        ActionLogUtil.NotifyFrom result;
        switch (actionType) {
            case send:
                result = ActionLogUtil.NotifyFrom.SEND_TO_OS;
                break;

            case click:
                result = ActionLogUtil.NotifyFrom.CLICK_BY_USER;
                break;

            default:
                result = null;
        }

        if (result != null) {
            result.name();
            result.getValue();
        }

        return result;
    }

    /**
     * ActionLogUtil converts the notification type to an event type; a null result gives a null
     * event id.
     */
    public final String getEventId() {
        ActionLogUtil.NotificationEventType type = ActionLogUtil.toNotificationEventType(notificationType);
        if (type == null) {
            return null;
        } else {
            type.name();
            type.getId();
            return type.getId();
        }
    }
}
