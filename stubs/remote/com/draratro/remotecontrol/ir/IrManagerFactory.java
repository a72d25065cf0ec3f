/*
 * Stand-in for the IR remote control system library (com.draratro.remotecontrol.ir.v*) of phones
 * with an IR blaster, a device library that is not in the tree nor served. Only the members the
 * app calls. The IR blaster and the devices registered on it are standin.ir.IrBlasterStandIn;
 * while none is fitted, activation reports an error and no device is registered.
 */
package com.draratro.remotecontrol.ir;

import android.content.Context;

import java.util.List;

import standin.ir.IrBlasterStandIn;

public final class IrManagerFactory {
    private IrManagerFactory() {
    }

    public static IrManager getNewInstance() {
        return new IrManager() {
            private boolean mActivated;

            @Override
            public void activate(Context context, Listener listener) {
                mActivated = IrBlasterStandIn.isFitted();
                if (mActivated) {
                    listener.onActivated(this);
                } else {
                    listener.onError(Status.ERROR_NO_DEVICE);
                }
            }

            @Override
            public void inactivate() {
                mActivated = false;
            }

            @Override
            public List<Device> getRegisteredDevices() {
                if (!mActivated) {
                    throw new IllegalStateException("IR manager is not activated");
                }
                return IrBlasterStandIn.getDevices();
            }
        };
    }
}
