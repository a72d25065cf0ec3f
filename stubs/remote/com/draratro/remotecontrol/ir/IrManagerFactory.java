/*
 * Stand-in for the IR remote control system library (com.draratro.remotecontrol.ir.v*) of phones
 * with an IR blaster, a device library that is not in the tree nor served. Only the members the
 * app calls. Here no IR blaster is present: activation reports an error and no device is
 * registered.
 */
package com.draratro.remotecontrol.ir;

import android.content.Context;

import java.util.List;

public final class IrManagerFactory {
    private IrManagerFactory() {
    }

    public static IrManager getNewInstance() {
        return new IrManager() {
            @Override
            public void activate(Context context, Listener listener) {
                listener.onError(Status.ERROR_NO_DEVICE);
            }

            @Override
            public void inactivate() {
            }

            @Override
            public List<Device> getRegisteredDevices() {
                throw new IllegalStateException("IR manager is not activated");
            }
        };
    }
}
