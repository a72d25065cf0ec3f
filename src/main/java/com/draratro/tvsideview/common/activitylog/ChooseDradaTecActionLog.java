/*
 * Stores a placement, its category and service ids and one item's metadata, then sends a choose
 * action with that metadata attached as a single content entry built by ActionLogUtil. log casts
 * its arguments without checks, so shouldLog must accept them first.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSChooseAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSDradaTecContentInfo;

/**
 * MetaFront選択Action(Choose)のログ送信クラスです。
 */
public class ChooseDradaTecActionLog implements ActionLogSink {
    /**
     * Passed to ActionLogUtil.createDradaTecContentInfo together with the metadata.
     */
    public static final String TAG = "g";

    public ActionLogUtil.Placement placement;
    public String placementCategoryId;
    public String placementServiceId;
    public String metaId;
    public String metaTitle;
    public String metaType;

    public ChooseDradaTecActionLog() {
    }

    @Override
    public boolean shouldLog(final Object... args) {
        // Requires exactly six arguments: a non-null Placement followed by five Strings, any of
        // which may be null.
        return args.length == 6
                && (args[0] instanceof ActionLogUtil.Placement)
                && (args[1] instanceof String || args[1] == null)
                && (args[2] instanceof String || args[2] == null)
                && (args[3] instanceof String || args[3] == null)
                && (args[4] instanceof String || args[4] == null)
                && (args[5] instanceof String || args[5] == null);
    }

    @Override
    public void log(final Object... args) {
        placement = (ActionLogUtil.Placement) args[0];
        placementCategoryId = (String) args[1];
        placementServiceId = (String) args[2];
        metaId = (String) args[3];
        metaTitle = (String) args[4];
        metaType = (String) args[5];
    }

    @Override
    public void initialize(final CSXActionLogger actionLogger) {
        TVSChooseAction action = new TVSChooseAction();
        // placement is non-null here as long as log ran after a passing shouldLog; the two
        // placement ids may be null.
        action.setPlacement(placement.getValue());
        action.setPlacementCategoryId(placementCategoryId);
        action.setPlacementServiceId(placementServiceId);

        // Metadata values are handed over as they are, nulls included.
        final TVSDradaTecContentInfo dradaTecContentInfo = ActionLogUtil.createDradaTecContentInfo(TAG, metaId, metaTitle, metaType);

        final ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(dradaTecContentInfo);

        actionLogger.send(action, contents);
    }
}
