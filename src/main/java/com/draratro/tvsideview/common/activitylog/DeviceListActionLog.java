/*
 * Builds and sends one report action that lists the devices returned by
 * DeviceRecordUtils.getRecentRecords, with one device entry per record. shouldLog accepts only a
 * single Context argument, and log stores it in context. initialize then uses that context to
 * fetch the records and to check each device's remote-control state, so log must run before
 * initialize. When a record has no cid, resolveDeviceId falls back to the display name and writes
 * it back to the record and, asynchronously, to the device store.
 */
package com.draratro.tvsideview.common.activitylog;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSReportAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSDeviceContentInfo;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import app.devices.DeviceRecordUtils;

import java.util.List;

/**
 * ユーザの端末に登録されているデバイス一覧を報告するためのロガを提供します
 *
 */
public class DeviceListActionLog implements ActionLogSink {

    public static final String ACTION_NAME = "x";

    /**
     * Set only by log; it stays null until log has run.
     */
    public Context context;

    /**
     * Sends one report action with one device entry per record that DeviceRecordUtils returns. When the
     * list is null or empty, contents stay null and the action is still sent.
     */
    @Override
    public void initialize(CSXActionLogger logger) {
        TVSReportAction action = new TVSReportAction();

        // device list
        List<DeviceRecord> list = DeviceRecordUtils.getRecentRecords(context, 30);

        ActionLog.Contents contents = null;

        if (list != null && !list.isEmpty()) {
            contents = new ActionLog.Contents();

            for (DeviceRecord device : list) {
                // Each record gets its own content entry, so two records for the same device
                // produce two entries.
                TVSDeviceContentInfo deviceInfo = new TVSDeviceContentInfo();

                // デバイス情報
                String categoryName = DeviceCategory.getDeviceCategoryName(device);
                deviceInfo.setDeviceTypeName(categoryName);
                String msg = "deviceTypeName: " + categoryName;

                String categoryId = DeviceCategory.getDeviceCategoryId(device);
                deviceInfo.setDeviceType(categoryId);
                msg += ", deviceTypeId: " + categoryId;

                // When resolveDeviceId returns null or an empty string, no id is set, and the
                // entry is still added without one.
                String id = resolveDeviceId(device);
                if (!TextUtils.isEmpty(id)) {
                    deviceInfo.setId(id);
                    msg += ", id: " + id;
                }

                // An empty or null model name leaves the field unset rather than sending an empty
                // string.
                String modelName = device.getModelName();
                if (!TextUtils.isEmpty(modelName)) {
                    deviceInfo.setModelName(modelName);
                    msg += ", modelName: " + modelName;
                }

                // ユーザのコントローラ状態
                ActionLogUtil.ConnectFlag flag;
                // The flag is CONNECTED only when DeviceRecordUtils reports this device's UUID as
                // remote-controllable.
                if (DeviceRecordUtils.isRemoteControllable(context, device.getUuid())) {
                    flag = ActionLogUtil.ConnectFlag.CONNECTED;
                } else {
                    flag = ActionLogUtil.ConnectFlag.NOT_CONNECTED;
                }
                deviceInfo.setConnectFlag(flag.getValue());
                flag.getValue();

                contents.add(deviceInfo);
            }
        }

        logger.send(action, contents);
    }


    @Override
    public boolean shouldLog(Object... args) {
        // Only an argument array of length one whose element is a Context passes; no arguments,
        // extra arguments or a null element all return false.
        if (args.length == 1) {
            if (!(args[0] instanceof Context)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void log(Object... args) {
        // Unchecked cast that depends on shouldLog having accepted the same arguments; otherwise
        // it can throw ClassCastException or ArrayIndexOutOfBoundsException.
        context = (Context) args[0];
    }

    /**
     * The cid is preferred whenever it is non-empty. For example, a record with cid "" and display
     * name "Living room" returns "Living room", and that value becomes its cid. Returns null when
     * both values are empty.
     */
    public final String resolveDeviceId(DeviceRecord device) {
        String cid = device.getCid();
        if (!TextUtils.isEmpty(cid)) {
            return cid;
        }

        String displayName = DeviceRecordUtils.getDisplayName(device);
        if (!TextUtils.isEmpty(displayName)) {
            // cidが無い場合は、取得した値をcidとして設定して更新する
            device.setCid(displayName);
            // The update is asynchronous, so the in-memory record already carries the new cid when
            // this method returns, while the stored copy may update later.
            DeviceDbAccessor.getInstance().updateAsync(device);
            return displayName;
        }
        return null;
    }

}
