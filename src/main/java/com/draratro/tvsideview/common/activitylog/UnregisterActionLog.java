/*
 * Sends a TVSUnregisterAction whose contents hold one device content info. ActionLogUtil builds
 * that info under tag C from the DeviceRecord stored by log.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSUnregisterAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSDeviceContentInfo;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class UnregisterActionLog implements ActionLogSink {

    public static final String ACTION_TAG = "C";

    public DeviceRecord device;

    @Override
    public void initialize(CSXActionLogger csxActionLogger) {
        TVSUnregisterAction action = new TVSUnregisterAction();
        TVSDeviceContentInfo unregisterContent = ActionLogUtil.createDeviceContentInfo(ACTION_TAG, device);

        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(unregisterContent);

        csxActionLogger.send(action, contents);

    }

    @Override
    public boolean shouldLog(Object... args) {
        // Exactly one non-null DeviceRecord passes, so initialize gets a non-null device when
        // reached through create.
        return (args.length == 1 && args[0] instanceof DeviceRecord);
    }

    @Override
    public void log(Object... args) {
        device = (DeviceRecord)args[0];
    }
}
