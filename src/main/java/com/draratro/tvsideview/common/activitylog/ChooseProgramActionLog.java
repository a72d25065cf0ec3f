/*
 * Stores a placement, its category and service ids and a program's id and name, then sends a
 * choose action with one program content entry built by ActionLogUtil. log casts without checks,
 * so it relies on shouldLog having accepted the same arguments.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSChooseAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSTVProgramContentInfo;

/**
 * 番組選択Action(Choose)のログ送信クラスです。
 */
public class ChooseProgramActionLog implements ActionLogSink {
    public static final String TAG = "f";

    public ActionLogUtil.Placement placement;
    public String placementCategoryId;
    public String placementServiceId;
    public String programId;
    public String programName;

    public ChooseProgramActionLog() {
    }

    @Override
    public boolean shouldLog(final Object... args) {
        // Requires exactly five arguments: a non-null Placement followed by four Strings, any of
        // which may be null.
        return args.length == 5
                && args[0] instanceof ActionLogUtil.Placement
                && (args[1] instanceof String || args[1] == null)
                && (args[2] instanceof String || args[2] == null)
                && (args[3] instanceof String || args[3] == null)
                && (args[4] instanceof String || args[4] == null);
    }

    @Override
    public void log(final Object... args) {
        placement = (ActionLogUtil.Placement) args[0];
        placementCategoryId = (String) args[1];
        placementServiceId = (String) args[2];
        programId = (String) args[3];
        programName = (String) args[4];
    }

    @Override
    public void initialize(final CSXActionLogger actionLogger) {

        TVSChooseAction action = new TVSChooseAction();
        // placement is non-null after a passing shouldLog; the category and service ids are sent
        // even when null.
        action.setPlacement(placement.getValue());
        action.setPlacementCategoryId(placementCategoryId);
        action.setPlacementServiceId(placementServiceId);
        // TAG is passed with the program id and name, and both may be null.
        final TVSTVProgramContentInfo contentInfo = ActionLogUtil.createTvProgramInfoWithSource(TAG, programId, programName);

        final ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(contentInfo);

        actionLogger.send(action, contents);
    }
}
