/*
 * Records a video link action: log stores a placement and optional category and service ids, and
 * initialize sends a link action with those values and one video content entry.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSLinkAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSVideoContentInfo;

public class VideoLinkLog implements ActionLogSink {
    public static final String TAG = "t";

    public ActionLogUtil.Placement placement;
    public String categoryId;
    public String serviceId;

    @Override
    public void initialize(CSXActionLogger bdaActionLogger) {
        TVSLinkAction action = new TVSLinkAction();
        this.placement.getValue();
        action.setPlacement(this.placement.getValue());
        // The category and service ids are set only when non-null, so a missing id is left off the
        // action.
        if (this.categoryId != null) {
            action.setPlacementCategoryId(this.categoryId);
        }
        if (this.serviceId != null) {
            action.setPlacementServiceId(this.serviceId);
        }
        // The video content entry is added without any of its fields set by this code.
        TVSVideoContentInfo content = new TVSVideoContentInfo();
        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(content);
        bdaActionLogger.send(action, contents);
    }

    @Override
    public boolean shouldLog(Object... params) {
        // The placement must be present, because initialize calls getValue on it; both ids may be
        // null.
        return params.length == 3
            && (params[0] instanceof ActionLogUtil.Placement)
            && ((params[1] instanceof String) || params[1] == null)
            && ((params[2] instanceof String) || params[2] == null);
    }

    @Override
    public void log(Object... params) {
        placement = (ActionLogUtil.Placement) params[0];
        categoryId = (String) params[1];
        serviceId = (String) params[2];
    }
}
