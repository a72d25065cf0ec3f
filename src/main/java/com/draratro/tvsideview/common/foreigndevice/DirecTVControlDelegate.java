/*
 * Implements the device-control contract with no behaviour behind it. Listener, connection and
 * pairing calls do nothing, and each query returns a fixed constant. Key, text, delete and enter
 * sends report true. Tuning, channel checks, mouse input, app launch, input selection and
 * hasService report false. App list, input list, saved state and IP address are null. The only
 * state kept is the context from setContext.
 */
package com.draratro.tvsideview.common.foreigndevice;

import android.content.Context;

import com.draratro.tvsideview.wearcommon.Control;

import java.util.List;

/**
 * Placeholder control delegate whose operations do nothing.
 */
public class DirecTVControlDelegate implements IForeignDeviceControl {

    /**
     * Only setContext writes this field, and no other method here reads it.
     */
    Context mContext = null;


    @Override
    public void registerListener(DeviceControlListener contractControlListener) {
    }

    @Override
    public void unregisterListener(DeviceControlListener contractControlListener) {
    }

    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void sendPinCode(String pinCode) {
    }

    @Override
    public void cancelPairing() {
    }

    @Override
    public boolean sendKey(String keyName, Control mode, int type) {
        // Reports success even though nothing is sent, so a caller that treats false as failure
        // sees every key as delivered.
        return true;
    }

    @Override
    public boolean tuneByChannelNum(String majorChannel) {
        // Reports failure for every channel string, including null or empty ones.
        return false;
    }

    @Override
    public boolean isChannelAvailable(String majorChannel) {
        return false;
    }

    @Override
    public boolean sendMouseMove(double x, double y) {
        return false;
    }

    @Override
    public boolean sendMouseClick() {
        return false;
    }

    @Override
    public boolean sendMouseScroll(double dx, double dy) {
        return false;
    }

    @Override
    public boolean sendText(String text) {
        return true;
    }

    @Override
    public boolean sendDelete() {
        return true;
    }

    @Override
    public boolean sendEnter() {
        return true;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public List<String> getAppList() {
        // Returns null rather than an empty list, so callers must check for null before iterating.
        return null;
    }

    @Override
    public boolean launchApplication(String appId) {
        return false;
    }

    @Override
    public List<ForeignDeviceInput> getInputList() {
        return null;
    }

    @Override
    public boolean selectInput(ForeignDeviceInput foreignDeviceInput) {
        return false;
    }

    @Override
    public String saveToString() {
        // There is no state to serialize, and loadFromString likewise ignores the string it is
        // given.
        return null;
    }

    @Override
    public void loadFromString(String jsonStr) {
    }

    @Override
    public String getIpAddress() {
        return null;
    }
    @Override
    public void update(Object arg) {
    }

    @Override
    public boolean hasService(String serviceName) {
        return false;
    }
}
