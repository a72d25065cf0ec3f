/*
 * Records a playback. log stores seven arguments. initialize sends one program content entry built
 * from the content id and program id, together with one of two actions chosen by where playback
 * happens. When the device info built from play location and device has an empty id, it sends a
 * play action with the placement and optional output type. Otherwise it sends a playout action
 * with the device type name, device id, id type and optional tune protocol. log must run first,
 * because initialize calls placement.getValue without a null check.
 */
package com.draratro.tvsideview.common.activitylog;

import android.text.TextUtils;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSPlayAction;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSPlayoutAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSTVProgramContentInfo;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class PlayLog implements ActionLogSink {
    public static String TAG = "q";

    public ActionLogUtil.Placement placement;
    public String contentId;
    public ActionLogUtil.PlayLocation playLocation;
    public DeviceRecord device;
    public ActionLogUtil.TuneProtocol tuneProtocol;
    public String programId;
    public ActionLogUtil.OutputType outputType;

    @Override
    public void initialize(CSXActionLogger bdaActionLogger) {
        this.placement.getValue();
        TVSTVProgramContentInfo content = ActionLogUtil.createTvProgramInfoWithSource(TAG, contentId, programId);
        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(content);
        // Device info is built from the play location and the device record, and its getCid value
        // decides which action is sent below.
        ActionLogUtil.PlayDeviceInfo playDeviceInfo = new ActionLogUtil.PlayDeviceInfo(TAG, playLocation, device);
        // No remote device id means playback on this device
        if (TextUtils.isEmpty(playDeviceInfo.getCid())) {
            TVSPlayAction action = new TVSPlayAction();
            action.setPlacement(this.placement.getValue());
            // The output type is optional and is sent only with the local play action; the tune
            // protocol is sent only with the playout action.
            if (this.outputType != null) {
                action.setOutputType(this.outputType.getValue());
                this.outputType.getValue();
            }
            bdaActionLogger.send(action, contents);
        } else {
            TVSPlayoutAction action = new TVSPlayoutAction();
            action.setPlacement(this.placement.getValue());
            action.setDeviceTypeName(playDeviceInfo.getDeviceTypeName());
            if (!TextUtils.isEmpty(playDeviceInfo.getCid())) {
                action.setId(playDeviceInfo.getCid());
                action.setIdType(ActionLogUtil.UidType.DEVICE_ID.getValue());
            }
            if (this.tuneProtocol != null) {
                this.tuneProtocol.getValue();
                action.setTuneProtocol(this.tuneProtocol.getValue());
            }
            bdaActionLogger.send(action, contents);
        }
    }

    @Override
    public boolean shouldLog(Object... params) {
        // Only the placement must be present; every other argument may be null, including the play
        // location and the device record.
        return params.length == 7
            && (params[0] instanceof ActionLogUtil.Placement)
            && ((params[1] instanceof String) || params[1] == null)
            && ((params[2] instanceof ActionLogUtil.PlayLocation) || params[2] == null)
            && ((params[3] instanceof DeviceRecord) || params[3] == null)
            && ((params[4] instanceof ActionLogUtil.TuneProtocol) || params[4] == null)
            && ((params[5] instanceof String) || params[5] == null)
            && ((params[6] instanceof ActionLogUtil.OutputType) || params[6] == null);
    }

    @Override
    public void log(Object... params) {
        placement = (ActionLogUtil.Placement) params[0];
        contentId = (String) params[1];
        playLocation = (ActionLogUtil.PlayLocation) params[2];
        device = (DeviceRecord) params[3];
        tuneProtocol = (ActionLogUtil.TuneProtocol) params[4];
        programId = (String) params[5];
        outputType = (ActionLogUtil.OutputType) params[6];
    }
}
