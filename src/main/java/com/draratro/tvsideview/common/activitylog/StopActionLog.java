/*
 * Sends one stop action describing a playback session: program details from an ActivityRecord,
 * positions and times from a list of operations, and the device model name. shouldLog accepts a
 * non-empty operation list in which every entry carries one of the ten listed ids, plus an
 * ActivityRecord. log stores both, and initialize walks the operations in list order. Ids 1, 101,
 * 201, 301 and 401 fill the start fields. Ids 2, 102, 202, 302 and 402 fill the stop fields,
 * output type and program type, so when an id repeats, the last operation of that kind wins.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSStopAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSDeviceContentInfo;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSProgramCDNContentInfo;

import java.util.List;

/**
 *
 * 再生停止時のstopActionを報告するためのロガーを提供します
 */
public class StopActionLog implements ActionLogSink {

    public static final String ACTION_NAME = "z";

    /**
     * The ids form start/stop pairs: 1/2, 101/102, 201/202, 301/302 and 401/402.
     */
    public static final int OPERATION_ID_1 = 1;
    public static final int OPERATION_ID_2 = 2;
    public static final int OPERATION_ID_101 = 101;
    public static final int OPERATION_ID_102 = 102;
    public static final int OPERATION_ID_201 = 201;
    public static final int OPERATION_ID_202 = 202;
    public static final int OPERATION_ID_301 = 301;
    public static final int OPERATION_ID_302 = 302;
    public static final int OPERATION_ID_401 = 401;
    public static final int OPERATION_ID_402 = 402;

    /**
     * Both fields are set only by log and stay null until it runs.
     */
    public List<Operation> operations = null;

    public ActivityRecord source = null;


    /**
     * An empty list is rejected. Otherwise the method returns false at the first entry that is
     * null, not an Operation, has a null type, or has an id outside the ten constants. For
     * example, ids [1, 2] pass, while [1, 5] fail at the second entry.
     */
    public static boolean isValidOperations(List<?> operations) {
        if (operations.size() == 0) {
            return false;
        }

        for (Object obj : operations){
            if (!(obj instanceof Operation)) {
                return false;
            }
            Operation operation = (Operation)obj;
            // 特定のOperationIDの場合のみロギングする
            // Operationが不正な場合もロギングしない
            if (operation.type == null) {
                return false;
            }
            int id = operation.type.getId();
            if (id != OPERATION_ID_1 && id != OPERATION_ID_2 &&
                id != OPERATION_ID_101 && id != OPERATION_ID_102 &&
                id != OPERATION_ID_201 && id != OPERATION_ID_202 &&
                id != OPERATION_ID_301 && id != OPERATION_ID_302 &&
                id != OPERATION_ID_401 && id != OPERATION_ID_402) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void initialize(CSXActionLogger logger) {
        TVSStopAction action = new TVSStopAction();

        // 再生の解像度
        action.setResolution(ActionLogUtil.emptyToNull(source.getRecordEndTime()));

        // programInfo
        TVSProgramCDNContentInfo programInfo = new TVSProgramCDNContentInfo();

        // 放送波種別
        programInfo.setBroadcastType(source.getBroadcastType().getValue());

        // 番組名
        programInfo.setProgramName(ActionLogUtil.emptyToNull(source.getProgramTitle()));

        // サービスID
        programInfo.setServiceId((source.getChannelNumber()));

        // チャンネル名
        programInfo.setSrvName(ActionLogUtil.emptyToNull(source.getStation()));

        programInfo.setStartTime(source.getRecordStartTime());

        programInfo.setTimezoneOffset((source).getDuration());

        // Every id was checked in shouldLog, so operation.type is non-null here and accepted input
        // never reaches the default branch.
        for (Operation operation : operations) {
            int id = operation.type.getId();
            // Stop ids choose the output and program types: 2 gives DLNA and recorded, 102 gives
            // DLNA and program, 202 gives DLF and recorded, 302 gives DLF and program, and 402
            // gives SELF and recorded and also copies the file format.
            switch (id) {
                case OPERATION_ID_1:
                    applyStart(action, operation);
                    break;
                case OPERATION_ID_2:
                    applyStop(action, programInfo, operation);
                    action.setOutputType(ActionLogUtil.OutputType.OUTPUT_TYPE_DLNA.getValue());
                    programInfo.setType(ActionLogUtil.StopTvProgramType.TYPE_RECORDED_PROGRAM.getValue());
                    break;
                case OPERATION_ID_101:
                    applyStart(action, operation);
                    break;
                case OPERATION_ID_102:
                    applyStop(action, programInfo, operation);
                    action.setOutputType(ActionLogUtil.OutputType.OUTPUT_TYPE_DLNA.getValue());
                    programInfo.setType(ActionLogUtil.StopTvProgramType.TYPE_PROGRAM.getValue());
                    break;
                case OPERATION_ID_201:
                    applyStart(action, operation);
                    break;
                case OPERATION_ID_202:
                    applyStop(action, programInfo, operation);
                    action.setOutputType(ActionLogUtil.OutputType.OUTPUT_TYPE_DLF.getValue());
                    programInfo.setType(ActionLogUtil.StopTvProgramType.TYPE_RECORDED_PROGRAM.getValue());
                    break;
                case OPERATION_ID_301:
                    applyStart(action, operation);
                    break;
                case OPERATION_ID_302:
                    applyStop(action, programInfo, operation);
                    action.setOutputType(ActionLogUtil.OutputType.OUTPUT_TYPE_DLF.getValue());
                    programInfo.setType(ActionLogUtil.StopTvProgramType.TYPE_PROGRAM.getValue());
                    break;
                case OPERATION_ID_401:
                    applyStart(action, operation);
                    break;
                case OPERATION_ID_402:
                    applyStop(action, programInfo, operation);
                    action.setOutputType(ActionLogUtil.OutputType.OUTPUT_TYPE_SELF.getValue());
                    programInfo.setType(ActionLogUtil.StopTvProgramType.TYPE_RECORDED_PROGRAM.getValue());
                    programInfo.setFileFormat((source).getFileFormat());
                    break;
                default:
                    break;
            }
        }

        // 機種名
        TVSDeviceContentInfo deviceInfo = new TVSDeviceContentInfo();
        // source.getDevice() must be non-null, because its model name is read directly.
        deviceInfo.setModelName(ActionLogUtil.emptyToNull(source.getDevice().getModelName()));

        // The contents always hold exactly two entries, the program first and then the device.
        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(programInfo);
        contents.add(deviceInfo);

        logger.send(action, contents);
    }


    @Override
    public boolean shouldLog(Object... args) {
        if (args.length == 2) {
            // The list is validated before the record is examined, so an invalid list returns
            // false even when args[1] is an ActivityRecord.
            if (!(args[0] instanceof List<?>)) {
                return false;
            }
            List<?> operations = (List<?>) args[0];
            if (!isValidOperations(operations)) {
                return false;
            }
            if (!(args[1] instanceof ActivityRecord)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void log(Object... args) {
        // Unchecked cast; isValidOperations has already checked each element's type and id.
        operations = (List<Operation>) args[0];
        source = (ActivityRecord) args[1];
    }

    /**
     * Only the action's start fields are written here; programInfo is left untouched.
     */
    public final void applyStart(TVSStopAction action, Operation operation) {
        action.setStartPosition(ActionLogUtil.emptyToNull(operation.getPosition()));
        action.setStartTime(operation.getTime());
    }

    /**
     * Writes the stop fields on the action and two fields on programInfo; a later stop operation
     * overwrites all of them.
     */
    public final void applyStop(TVSStopAction action, TVSProgramCDNContentInfo programInfo, Operation operation) {
        action.setStopPosition(ActionLogUtil.emptyToNull(operation.getPosition()));
        action.setStopTime(operation.getTime());
        action.setTimezoneOffset(operation.getOperationId());

        programInfo.setAdUrl(ActionLogUtil.emptyToNull(operation.getVideoTitle()));
        programInfo.setLinkUrl(ActionLogUtil.emptyToNull(operation.getProgramId()));
    }

}
