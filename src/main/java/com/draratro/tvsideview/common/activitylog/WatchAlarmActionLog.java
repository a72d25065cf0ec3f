/*
 * Sends a watch-alarm action for a program: the placement and reservation flag always go on the
 * action, and device details are added when a device record is given. The program goes into a
 * single content entry. log stores the arguments that shouldLog accepted, and initialize builds
 * and sends the action.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSWatchAlarmAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSTVProgramContentInfo;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class WatchAlarmActionLog implements ActionLogSink {
    public static final String TAG = "c";

    public ActionLogUtil.Placement placement;
    public ActionLogUtil.ReservationFlag reservationFlag;
    public ActionLogUtil.PlayLocation playLocation;
    public DeviceRecord deviceRecord;
    public ActionLogUtil.AccessNetworkType accessNetworkType;
    public String programId;
    public String programName;

    @Override
    public void initialize(final CSXActionLogger actionLogger) {
        final TVSWatchAlarmAction action = new TVSWatchAlarmAction();
        // reservationFlag and placement are non-null after a passing shouldLog.
        action.setReservationFlag(reservationFlag.getValue());
        action.setPlacement(placement.getValue());

        // With no device record, the device id, id type, device type name, board type and network
        // type are all left unset.
        if (deviceRecord != null) {
            final ActionLogUtil.PlayDeviceInfo playDeviceInfo = new ActionLogUtil.PlayDeviceInfo(TAG, playLocation, deviceRecord);
            final String id = playDeviceInfo.getCid();
            // The id type is set only together with a non-null id, so the two always appear as a
            // pair.
            if (id != null) {
                action.setId(id);
                action.setIdType(ActionLogUtil.UidType.DEVICE_ID.getValue());
            }
            action.setDeviceTypeName(playDeviceInfo.getDeviceTypeName());
            action.setBoardType(playDeviceInfo.getRegionName());

            // Device 情報のみに設定可
            if (accessNetworkType != null) {
                action.setAccessNetworkType(accessNetworkType.getValue());
            }
        }

        // programId is non-null after a passing shouldLog, but programName may be null.
        TVSTVProgramContentInfo contentInfo = ActionLogUtil.createTvProgramInfoWithSource(TAG, programId, programName);

        final ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(contentInfo);

        actionLogger.send(action, contents);
    }

    @Override
    public boolean shouldLog(final Object... args) {
        // Requires exactly seven arguments. Placement, ReservationFlag, PlayLocation and programId
        // must be non-null, while the device record, network type and program name may be null.
        return args.length == 7
                && args[0] instanceof ActionLogUtil.Placement
                && args[1] instanceof ActionLogUtil.ReservationFlag
                && args[2] instanceof ActionLogUtil.PlayLocation
                && (args[3] instanceof DeviceRecord || args[3] == null)
                && (args[4] instanceof ActionLogUtil.AccessNetworkType || args[4] == null)
                && (args[5] instanceof String)
                && (args[6] instanceof String || args[6] == null);
    }

    @Override
    public void log(final Object... args) {
        placement = (ActionLogUtil.Placement) args[0];
        reservationFlag = (ActionLogUtil.ReservationFlag) args[1];
        playLocation = (ActionLogUtil.PlayLocation) args[2];
        deviceRecord = (DeviceRecord) args[3];
        accessNetworkType = (ActionLogUtil.AccessNetworkType) args[4];
        programId = (String) args[5];
        programName = (String) args[6];
    }
}
