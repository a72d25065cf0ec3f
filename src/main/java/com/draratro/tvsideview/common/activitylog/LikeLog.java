/*
 * Records a like action: log stores a placement, a like flag and three optional strings, and
 * initialize sends a like action with the placement and flag values plus one program content entry
 * that ActionLogUtil builds from the content id, category id and extra info.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSLikeAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSTVProgramContentInfo;

public class LikeLog implements ActionLogSink {
    public static final String TAG = "n";

    public ActionLogUtil.Placement placement;
    public ActionLogUtil.LikeFlag likeFlag;
    public String contentId;
    public String categoryId;
    public String extraInfo;

    @Override
    public void initialize(CSXActionLogger bdaActionLogger) {
        placement.getValue();
        likeFlag.name();
        TVSLikeAction action = new TVSLikeAction();
        action.setPlacement(placement.getValue());
        action.setLikeFlag(likeFlag.getValue());
        TVSTVProgramContentInfo contentInfo = ActionLogUtil.createTvProgramInfoWithIds(TAG, contentId, categoryId, extraInfo);
        // Exactly one content entry is sent, even when all three ids are null.
        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(contentInfo);
        bdaActionLogger.send(action, contents);
    }

    @Override
    public boolean shouldLog(Object... params) {
        // The placement and the like flag must be present, because initialize calls getValue on
        // both without null checks; the three strings may be null.
        return params.length == 5
            && (params[0] instanceof ActionLogUtil.Placement)
            && (params[1] instanceof ActionLogUtil.LikeFlag)
            && ((params[2] instanceof String) || params[2] == null)
            && ((params[3] instanceof String) || params[3] == null)
            && ((params[4] instanceof String) || params[4] == null);
    }

    @Override
    public void log(Object... params) {
        placement = (ActionLogUtil.Placement) params[0];
        likeFlag = (ActionLogUtil.LikeFlag) params[1];
        contentId = (String) params[2];
        categoryId = (String) params[3];
        extraInfo = (String) params[4];
    }
}
