/*
 * Sends a TVSTransferAction with one TV-program content info. log stores seven arguments: transfer
 * flag, placement, content id, title, start time, description and storage flag. initialize turns
 * the flag, placement and storage choice into action fields, and builds the program info from the
 * other four through ActionLogUtil.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSTransferAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSTVProgramContentInfo;

import java.util.Date;

public class TransferActionLog implements ActionLogSink {

    public static String ACTION_TAG = "B";

    public ActionLogUtil.TransferFlag transferFlag;

    public ActionLogUtil.Placement placement;

    public String contentId;

    public String title;

    public Date startTime;

    public String description;

    public Boolean transferToStorage;

    @Override
    public void initialize(CSXActionLogger csxActionLogger) {

        // transferFlag and placement are dereferenced here, so initialize depends on log having
        // run with arguments that passed shouldLog.
        TVSTransferAction action = new TVSTransferAction();
        transferFlag.getValue();
        action.setTransferFlag(transferFlag.getValue());
        action.setTransferToStorage(ActionLogUtil.getTransferStorageValue(transferToStorage));
        placement.getValue();
        action.setPlacement(placement.getValue());

        // startTime and description may be null here, because shouldLog allows them to be.
        TVSTVProgramContentInfo tvProgramInfo = ActionLogUtil.createTvProgramInfoFromNames(
                ACTION_TAG, contentId, title, startTime, description);
        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(tvProgramInfo);

        csxActionLogger.send(action, contents);
    }

    @Override
    public boolean shouldLog(Object... args) {
        // Content id and title must be non-null Strings, and the storage flag must be a non-null
        // Boolean. Only start time and description accept null, and any count other than seven
        // fails.
        return (args.length == 7)
                && (args[0] instanceof ActionLogUtil.TransferFlag)
                && (args[1] instanceof ActionLogUtil.Placement)
                && (args[2] instanceof String)
                && (args[3] instanceof String)
                && (args[4] instanceof Date || args[4] == null)
                && (args[5] instanceof String || args[5] == null)
                && (args[6] instanceof Boolean);
    }

    @Override
    public void log(Object... args) {
        this.transferFlag = (ActionLogUtil.TransferFlag)args[0];
        this.placement = (ActionLogUtil.Placement)args[1];
        this.contentId = (String)args[2];
        this.title = (String)args[3];
        this.startTime = (Date)args[4];
        this.description = (String)args[5];
        this.transferToStorage = (Boolean)args[6];
    }
}
