/*
 * Records playback of a program identified by title and subtitle rather than by content id. log
 * stores eleven arguments. initialize builds one program content entry from title, subtitle, date
 * and program id. Like the plain play log, it sends a play action when the device info has an
 * empty id and a playout action otherwise, both with the placement, category id and service id.
 * Only the local play action can carry the output type and a report entry that holds reportValue.
 * log must run first, because initialize reads placement without a null check.
 */
package com.draratro.tvsideview.common.activitylog;

import android.text.TextUtils;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSPlayAction;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSPlayoutAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSReportInfoContentInfo;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSTVProgramContentInfo;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import java.util.Date;

public class ReportPlayLog implements ActionLogSink {
    public static String TAG = "r";

    public ActionLogUtil.Placement placement;
    public String categoryId;
    public String serviceId;
    public String contentTitle;
    public String contentSubtitle;
    public Date date;
    public ActionLogUtil.PlayLocation playLocation;
    public DeviceRecord device;
    public ActionLogUtil.OutputType outputType;
    /**
     * Filled from the last argument, index 10, while programId comes from index 9, so the argument
     * indices do not follow the field order.
     */
    public String reportValue;
    public String programId;

    @Override
    public void initialize(CSXActionLogger bdaActionLogger) {
        this.placement.getValue();
        TVSTVProgramContentInfo content = ActionLogUtil.createTvProgramInfoFromNames(TAG, contentTitle, contentSubtitle, date, programId);
        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(content);
        // Device info comes from the play location and the device record, and an empty id from it
        // selects the local branch.
        ActionLogUtil.PlayDeviceInfo playDeviceInfo = new ActionLogUtil.PlayDeviceInfo(TAG, playLocation, device);
        // No remote device id means playback on this device
        if (TextUtils.isEmpty(playDeviceInfo.getCid())) {
            TVSPlayAction action = new TVSPlayAction();
            action.setPlacement(this.placement.getValue());
            action.setPlacementCategoryId(this.categoryId);
            action.setPlacementServiceId(this.serviceId);
            if (this.outputType != null) {
                action.setOutputType(this.outputType.getValue());
                this.outputType.getValue();
            }
            // contents2 is the same object as contents. The report info, when present, is appended
            // as a second entry after the program info.
            ActionLog.Contents contents2 = contents;
            TVSReportInfoContentInfo reportInfo = createReportInfo();
            if (reportInfo != null) {
                contents2.add(reportInfo);
            }
            bdaActionLogger.send(action, contents2);
        } else {
            // The remote branch sends only the program content entry; reportValue and outputType
            // are not used here.
            TVSPlayoutAction action2 = new TVSPlayoutAction();
            action2.setPlacement(this.placement.getValue());
            action2.setPlacementCategoryId(this.categoryId);
            action2.setPlacementServiceId(this.serviceId);
            action2.setDeviceTypeName(playDeviceInfo.getDeviceTypeName());
            // Unlike the plain play log, the id is set without an emptiness check, because this
            // branch is reached only with a non-empty id.
            action2.setId(playDeviceInfo.getCid());
            action2.setIdType(ActionLogUtil.UidType.DEVICE_ID.getValue());
            bdaActionLogger.send(action2, contents);
        }
    }

    @Override
    public boolean shouldLog(Object... params) {
        // Besides the placement, the title, subtitle and play location are required; the date,
        // device, output type, program id and report value may be null.
        return params.length == 11
            && (params[0] instanceof ActionLogUtil.Placement)
            && ((params[1] instanceof String) || params[1] == null)
            && ((params[2] instanceof String) || params[2] == null)
            && (params[3] instanceof String)
            && (params[4] instanceof String)
            && ((params[5] instanceof Date) || params[5] == null)
            && (params[6] instanceof ActionLogUtil.PlayLocation)
            && ((params[7] instanceof DeviceRecord) || params[7] == null)
            && ((params[8] instanceof ActionLogUtil.OutputType) || params[8] == null )
            && ((params[9] instanceof String) || params[9] == null)
            && ((params[10] instanceof String) || params[10] == null);
    }

    @Override
    public void log(Object... params) {
        placement = (ActionLogUtil.Placement) params[0];
        categoryId = (String) params[1];
        serviceId = (String) params[2];
        contentTitle = (String) params[3];
        contentSubtitle = (String) params[4];
        date = (Date) params[5];
        playLocation = (ActionLogUtil.PlayLocation) params[6];
        device = (DeviceRecord) params[7];
        outputType = (ActionLogUtil.OutputType) params[8];
        programId = (String) params[9];
        reportValue = (String) params[10];
    }

    /**
     * Returns null when reportValue is null or empty, so no second content entry is added;
     * otherwise the entry carries the ODEKAKE_FORMAT id and reportValue as its value.
     */
    public final TVSReportInfoContentInfo createReportInfo() {
        TVSReportInfoContentInfo contentInfo = new TVSReportInfoContentInfo();
        contentInfo.setId(ActionLogUtil.ReportInfoKey.ODEKAKE_FORMAT.getId());
        if (TextUtils.isEmpty(reportValue)) {
            return null;
        }
        contentInfo.setValue(reportValue);
        return contentInfo;
    }
}
