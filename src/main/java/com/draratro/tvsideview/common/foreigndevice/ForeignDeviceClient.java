/*
 * Adapts a foreign device record to the RemoteControlClient interface by forwarding each call to
 * the IForeignDeviceControl held in the record's mControl field, which is read afresh on every
 * call. Many of the forwarding methods first push the stored Context into the control. Every
 * method skips the control when it is null. When the control is missing, most boolean sends report
 * true, list getters return null, and app launch and input selection report false. Readiness needs
 * a control, a record, unrestricted control and the device being online according to the detection
 * assistant singleton. The zoom, IRCC-listener and uninit hooks do nothing.
 */
package com.draratro.tvsideview.common.foreigndevice;

import android.content.Context;

import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.IrccResultListener;
import com.draratro.tvsideview.common.ircc.RemoteControlClient;
import com.draratro.tvsideview.common.util.DeviceEnvironment;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.wearcommon.Control;

import java.util.List;

public class ForeignDeviceClient implements RemoteControlClient {

    public static final String TAG = ForeignDeviceClient.class.getSimpleName();

    private final Context mContext;

    private final ForeignDeviceRecord mDeviceRecord;

    public ForeignDeviceClient(Context context, DeviceRecord deviceRecord) {
        mContext = context;
        // The cast throws ClassCastException if the record is not a ForeignDeviceRecord.
        mDeviceRecord = (ForeignDeviceRecord)deviceRecord;
        // No control is created here. For LG_TV, the record's existing control, if any, receives
        // the context; other types only log a warning.
        switch (mDeviceRecord.getDeviceType()){
            case LG_TV:
                Logger.i(TAG, "new LgTvControlDelegate(mDeviceRecord)");
                if (getControl() != null) {
                    getControl().setContext(context);
                }
                break;
            default:
                Logger.w(TAG, "mDeviceControlDelegate = null");
                break;
        }
    }

    @Override
    public ClientType.ClientProtocol getType() {
        return ClientType.ClientProtocol.FOREIGN;
    }

    @Override
    public void release() {
        // Release only disconnects; the control stays attached to the record, so a later connect
        // can reuse it.
        if (getControl() != null) {
            getControl().disconnect();
        }
    }
    public void connect() {
        if (getControl() != null) {
            // The context is pushed again before each connect, so the control always works with
            // this client's context.
            getControl().setContext(mContext);
            getControl().connect();
        }
    }

    public void disconnect() {
        if (getControl() != null) {
            getControl().disconnect();
        }
    }

    public void sendPinCode(String pinCode) {
        if (getControl() != null) {
            getControl().sendPinCode(pinCode);
        }
    }

    public void cancelPairing() {
        if (getControl() != null) {
            getControl().setContext(mContext);
            getControl().cancelPairing();
        }
    }

    public void registerListener(IForeignDeviceControl.DeviceControlListener contractControlListener) {
        if (getControl() != null) {
            getControl().setContext(mContext);
            getControl().registerListener(contractControlListener);
        }
    }

    public void unregisterListener(IForeignDeviceControl.DeviceControlListener contractControlListener) {
        if (getControl() != null) {
            getControl().unregisterListener(contractControlListener);
        }
    }

    public synchronized boolean tuneByChannelNum(String majorChannel) {
        if (getControl() != null) {
            getControl().setContext(mContext);
            return getControl().tuneByChannelNum(majorChannel);
        }
        Logger.w(TAG, "getControl() == null");
        // With no control, tuning reports true after a warning, so callers cannot tell a missing
        // control apart from a successful tune.
        return true;
    }

    public boolean isChannelAvailable(String majorChannel) {
        if (getControl() != null) {
            return getControl().isChannelAvailable(majorChannel);
        }
        Logger.w(TAG, "getControl() == null");
        return true;
    }

    @Override
    public void onZoomOut() {
    }

    @Override
    public void onZoomIn() {
    }

    /**
     * Sends a key to the foreign device; the connection history is printed when 3D mode is requested.
     * @param actionName command such as "PowerOff" etc.
     * @param mode key state
     * @param timeout timeout passed to the device control
     */
    @Override
    public boolean sendKey(String actionName, Control mode, int timeout) {
        boolean ret = false;
        if (getControl() != null) {
            getControl().setContext(mContext);
            ret = getControl().sendKey(actionName, mode, timeout);
        }
        else {
            Logger.w(TAG, "getControl() == null");
            // A missing control is reported as success, matching the other send methods.
            ret = true;
        }
        // Runs after the key is forwarded, whatever the result. For example, actionName "Mode3D"
        // with any mode other than OFF prints the FCLogger history. Both actionName and mode are
        // dereferenced here, so neither may be null.
        if (actionName.equals("Mode3D") && !mode.equals(Control.OFF)) {
            FCLogger.print();
        }
        return ret;
    }

    /**
     * All commands are reported as supported.
     */
    @Override
    public boolean isSupportedCommand(String actionName) {
        return true;
    }

    @Override
    public void addIrccResultListener(IrccResultListener listener) {
    }

    @Override
    public void removeIrccResultListener(IrccResultListener listener) {
    }

    @Override
    public void setUninitListener(RemoteControlClient.UninitListener uninitListener) {
    }

    @Override
    public boolean isReadyToControl() {
        // The checks run in order, and the network-dependent online lookup comes last.
        if (getControl() == null) {
            return false;
        }
        if (mDeviceRecord == null) {
            return false;
        }
        if (DeviceEnvironment.isControlRestricted()) {
            return false;
        }
        // Returns false for any uuid when the assistant holds no discovery delegates, because its
        // loop then finds nothing.
        return ForeignDeviceDetectionAssistant.instance().isDeviceOnline(mDeviceRecord.getUuid());
    }

    @Override
    public void setUnreadyToControl() {
    }

    public boolean sendMouseMove(double x, double y) {
        if (getControl() != null) {
            return getControl().sendMouseMove(x, y);
        }
        Logger.w(TAG, "getControl() == null");
        return true;
    }

    public boolean sendMouseClick() {
        if (getControl() != null) {
            return getControl().sendMouseClick();
        }
        Logger.w(TAG, "getControl() == null");
        return true;
    }

    public boolean sendMouseScroll(double dx, double dy) {
        if (getControl() != null) {
            return getControl().sendMouseScroll(dx, dy);
        }
        Logger.w(TAG, "getControl() == null");
        return true;
    }

    public boolean sendText(String text) {
        if (getControl() != null) {
            getControl().setContext(mContext);
            return getControl().sendText(text);
        }
        Logger.w(TAG, "getControl() == null");
        return true;
    }

    public boolean sendDelete() {
        if (getControl() != null) {
            getControl().setContext(mContext);
            return getControl().sendDelete();
        }
        Logger.w(TAG, "getControl() == null");
        return true;
    }

    public boolean sendEnter() {
        if (getControl() != null) {
            getControl().setContext(mContext);
            return getControl().sendEnter();
        }
        Logger.w(TAG, "getControl() == null");
        return true;
    }

    /**
     * Reading the record's field on each call means a control later attached to, or replaced on,
     * the record is used without rebuilding this client.
     */
    private IForeignDeviceControl getControl() {
        return mDeviceRecord.mControl;
    }

    public List<String> getAppList() {
        if (getControl() != null) {
            getControl().setContext(mContext);
            return getControl().getAppList();
        }
        Logger.w(TAG, "getControl() == null");
        // Returns null rather than an empty list when there is no control.
        return null;
    }

    public boolean launchApplication(String appId) {
        if (getControl() != null) {
            return getControl().launchApplication(appId);
        }
        Logger.w(TAG, "getControl() == null");
        // Unlike the send methods, a missing control is reported as failure here.
        return false;
    }

    public List<ForeignDeviceInput> getInputList() {
        if (getControl() != null) {
            getControl().setContext(mContext);
            return getControl().getInputList();
        }
        Logger.w(TAG, "getControl() == null");
        return null;
    }

    public boolean selectInput(ForeignDeviceInput input) {
        if (getControl() != null) {
            return getControl().selectInput(input);
        }
        Logger.w(TAG, "getControl() == null");
        return false;
    }

    public ForeignDeviceRecord getDeviceRecord() {
        return mDeviceRecord;
    }

}
