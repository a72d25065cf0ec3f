/*
 * Sends a choose action for a video placement with its category and service ids, attaching one
 * video content entry. shouldLog checks the arguments, log stores them and initialize sends them.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSChooseAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSVideoContentInfo;

/**
 * 動画選択Action(Choose)のログ送信クラスです。
 */
public class ChooseVideoActionLog implements ActionLogSink {
    public static final String TAG = "h";

    public ActionLogUtil.Placement placement;
    public String placementCategoryId;
    public String placementServiceId;

    public ChooseVideoActionLog() {
    }

    @Override
    public boolean shouldLog(final Object... args) {
        // Requires exactly three arguments: a non-null Placement followed by two Strings that may
        // be null.
        return args.length == 3
                && args[0] instanceof ActionLogUtil.Placement
                && (args[1] instanceof String || args[1] == null)
                && (args[2] instanceof String || args[2] == null);
    }

    @Override
    public void log(final Object... args) {
        placement = (ActionLogUtil.Placement) args[0];
        placementCategoryId = (String) args[1];
        placementServiceId = (String) args[2];
    }

    @Override
    public void initialize(final CSXActionLogger actionLogger) {
        placement.getValue();

        TVSChooseAction action = new TVSChooseAction();
        action.setPlacement(placement.getValue());
        action.setPlacementCategoryId(placementCategoryId);
        action.setPlacementServiceId(placementServiceId);
        // The video content entry is sent with no fields set here.
        final TVSVideoContentInfo contentInfo = new TVSVideoContentInfo();

        final ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(contentInfo);

        actionLogger.send(action, contents);
    }
}
