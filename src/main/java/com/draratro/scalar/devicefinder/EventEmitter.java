/*
 * Receives found devices, the UUIDs of lost devices, and the names of interfaces whose send
 * failed.
 */
package com.draratro.scalar.devicefinder;

/** Callback for events */
public interface EventEmitter {
    void onDiscovered(DeviceInfo deviceInfo);

    void onLost(String uuid);

    void onFailedToSend(String interfaceName);
}
