/*
 * Callback contract that receives one device description per call.
 */
package app.listeners2;

import app.callbacks.Callback2;
import app.device2.DeviceInfo2;

public interface ItemListener extends Callback2 {

    void onItem(DeviceInfo2 item);

}
