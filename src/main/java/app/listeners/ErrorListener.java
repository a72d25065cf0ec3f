/*
 * Declares one callback that receives a DeviceInfo2 through onError.
 */
package app.listeners;

import app.device.DeviceInfo2;

public interface ErrorListener extends app.callbacks.Callback2 {
    void onError(DeviceInfo2 deviceInfo);
}
