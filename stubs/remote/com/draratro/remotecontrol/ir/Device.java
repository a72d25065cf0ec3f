/*
 * Stand-in for the IR remote control system library (com.draratro.remotecontrol.ir.v*) of phones
 * with an IR blaster, a device library that is not in the tree nor served. Only the members the
 * app calls. The IR blaster and the devices registered on it are standin.ir.IrBlasterStandIn;
 * while none is fitted, activation reports an error and no device is registered.
 */
package com.draratro.remotecontrol.ir;

import java.util.List;

public interface Device {
    int getInstanceId();

    String getDeviceName();

    String getManufacturerName();

    DeviceCategory getCategory();

    List<Key> getKeyList();

    void sendKey(Key key);
}
