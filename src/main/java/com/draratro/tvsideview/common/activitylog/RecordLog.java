/*
 * Records a recording reservation: log stores a placement, a reservation flag, a device record, an
 * optional network type, a content id and optional extra info, and initialize sends a record
 * action with one program content entry built from the content id and extra info.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSRecordAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSTVProgramContentInfo;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class RecordLog implements ActionLogSink {
    public static String TAG = "u";

    public ActionLogUtil.Placement placement;
    public ActionLogUtil.ReservationFlag reservationFlag;
    public DeviceRecord device;
    public ActionLogUtil.AccessNetworkType accessNetworkType;
    public String contentId;
    public String extraInfo;

    @Override
    public void initialize(CSXActionLogger bdaActionLogger) {
        TVSRecordAction action = new TVSRecordAction();
        this.placement.getValue();
        action.setPlacement(this.placement.getValue());
        action.setReservationFlag(this.reservationFlag.getValue());
        // Device info is always built as playback on another device, and only its device type name
        // is used on the action.
        ActionLogUtil.PlayDeviceInfo playDeviceInfo = new ActionLogUtil.PlayDeviceInfo(TAG, ActionLogUtil.PlayLocation.PLAY_ON_OTHER_DEVICE, this.device);
        action.setDeviceTypeName(playDeviceInfo.getDeviceTypeName());
        // The access network type is optional
        if (this.accessNetworkType != null) {
            action.setAccessNetworkType(this.accessNetworkType.getValue());
        }
        // Extra info is passed in the position that the play logs use for the program id.
        TVSTVProgramContentInfo content = ActionLogUtil.createTvProgramInfoWithSource(TAG, contentId, extraInfo);
        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(content);
        bdaActionLogger.send(action, contents);
    }

    @Override
    public boolean shouldLog(Object... params) {
        // The placement, reservation flag, device and content id are all required, and initialize
        // calls getValue on the first two without null checks; only the network type and extra
        // info may be null.
        return params.length == 6
            && (params[0] instanceof ActionLogUtil.Placement)
            && (params[1] instanceof ActionLogUtil.ReservationFlag)
            && (params[2] instanceof DeviceRecord )
            && ((params[3] instanceof ActionLogUtil.AccessNetworkType) || params[3] == null)
            && (params[4] instanceof String)
            && ((params[5] instanceof String) || params[5] == null);
    }

    @Override
    public void log(Object... params) {
        placement = (ActionLogUtil.Placement) params[0];
        reservationFlag = (ActionLogUtil.ReservationFlag) params[1];
        device = (DeviceRecord) params[2];
        accessNetworkType = (ActionLogUtil.AccessNetworkType) params[3];
        contentId = (String) params[4];
        extraInfo = (String) params[5];
    }
}
