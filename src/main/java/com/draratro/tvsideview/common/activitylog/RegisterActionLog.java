/*
 * Sends one register action for a single device, carrying a network interface and a registration
 * type that are mapped from the app's own enums to ActionLogUtil's. shouldLog accepts exactly
 * three arguments in the order DeviceRecord, InterfaceType, RegistrationType. log copies them into
 * the public fields, and initialize reads those fields, so log must run first. The single device
 * entry is built by ActionLogUtil.createDeviceContentInfo from ACTION_NAME and the stored record.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSRegisterAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSDeviceContentInfo;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

/**
 * 登録アクションのロガー
 *
 *
 */
public class RegisterActionLog implements ActionLogSink {

    public static final String ACTION_NAME = "v";

    /**
     * These three fields are filled only by log and are null before it runs.
     */
    public DeviceRecord deviceRecord;
    public InterfaceType interfaceType;
    public RegistrationType registrationType;

    @Override
    public void initialize(CSXActionLogger logger) {
        TVSRegisterAction action = new TVSRegisterAction();

        // NetworkInterface
        ActionLogUtil.NetworkInterface networkInterface = getNetworkInterface();
        // This requires interfaceType to be Other, WiFiDirect or Ir; any other value maps to null,
        // and getValue then throws NullPointerException.
        action.setNetworkInterface(networkInterface.getValue());

        // RegistrationType
        ActionLogUtil.RegistrationType registrationType = getRegistrationType();
        action.setRegistrationType(registrationType.getValue());

        // デバイス情報
        TVSDeviceContentInfo deviceInfo = ActionLogUtil.createDeviceContentInfo(ACTION_NAME, deviceRecord);

        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(deviceInfo);

        logger.send(action, contents);
    }


    @Override
    public boolean shouldLog(Object... args) {
        // The length is checked first, then each position in order; a null in any position fails
        // its instanceof test, so all three stored fields are non-null after an accepted call.
        if (args.length == 3) {
            if (!(args[0] instanceof DeviceRecord)) {
                return false;
            }
            if (!(args[1] instanceof InterfaceType)) {
                return false;
            }
            if (!(args[2] instanceof RegistrationType)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void log(Object... args) {
        deviceRecord = (DeviceRecord)args[0];
        interfaceType = (InterfaceType)args[1];
        registrationType = (RegistrationType)args[2];
    }

    public final ActionLogUtil.NetworkInterface getNetworkInterface() {
        ActionLogUtil.NetworkInterface result = null;

        // Switching on a null interfaceType would throw, which shouldLog rules out by its
        // instanceof checks.
        switch (interfaceType) {
            case Other:
                result = ActionLogUtil.NetworkInterface.OTHER;
                break;
            case WiFiDirect:
                result = ActionLogUtil.NetworkInterface.WIFI_DIRECT;
                break;
            case Ir:
                result = ActionLogUtil.NetworkInterface.IR;
                break;
        }
        if (result != null) {
            result.name();
            result.getValue();
        }
        return result;
    }

    public final ActionLogUtil.RegistrationType getRegistrationType() {
        ActionLogUtil.RegistrationType result = null;

        // Normal maps to NORMAL and IPAddress to IP_ADDRESS; any other constant leaves result
        // null.
        switch (registrationType) {
            case Normal:
                result = ActionLogUtil.RegistrationType.NORMAL;
                break;
            case IPAddress:
                result = ActionLogUtil.RegistrationType.IP_ADDRESS;
                break;
        }
        if (result != null) {
            result.name();
            result.getValue();
        }
        return result;
    }

}
