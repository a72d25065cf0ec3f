/*
 * Declares what a foreign device control offers: connecting, disconnecting and PIN pairing, a
 * listener interface with callbacks for connection, pairing and disconnection events, pointer,
 * text and key input, input switching, application launch, channel tuning, and saving its state to
 * a string and loading it back. ForeignRecordBuilder calls update with discovery info,
 * ForeignDeviceRecord queries hasService and getIpAddress, and KnownDeviceAwakeObserver calls
 * connect when a registered device comes online.
 */
package com.draratro.tvsideview.common.foreigndevice;

import android.content.Context;

import com.draratro.tvsideview.wearcommon.Control;

import java.util.List;

public interface IForeignDeviceControl {
    public static interface DeviceControlListener {
        void onConnectionSuccess();
        void onConnectionFailed();
        void onPairingNeeded(boolean required);
        void onPairingRejected();
        void onDisconnected();
    }

    public boolean hasService(String serviceName);

    public void update(Object info);

    public String getIpAddress();

    public List<String> getAppList();

    public void connect();

    public void disconnect();

    public void cancelPairing();

    public void sendPinCode(String pinCode);

    public void setContext(Context context);

    public void registerListener(DeviceControlListener listener);

    public void unregisterListener(DeviceControlListener listener);

    public boolean sendMouseMove(double dx, double dy);

    public boolean sendMouseScroll(double dx, double dy);

    public boolean sendMouseClick();

    public boolean sendText(String msg);

    public boolean sendDelete();

    public boolean sendEnter();

    public boolean sendKey(String button, Control controller, int keyAction);

    public List<ForeignDeviceInput> getInputList();

    public boolean selectInput(ForeignDeviceInput input);

    public boolean launchApplication(String id);

    public boolean tuneByChannelNum(String channelNumber);

    public boolean isChannelAvailable(String channelName);

    public String saveToString();

    public void loadFromString(String s);
}
