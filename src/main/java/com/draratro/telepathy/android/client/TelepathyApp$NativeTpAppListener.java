/*
 * Passes native TpAppListener callbacks for one service name to the app's TelepathyAppListener,
 * which TelepathyApp keeps per service. Each callback copies the current app listener while
 * holding this object's monitor, then calls it after leaving the monitor. setAppListener(null) can
 * therefore detach the app at any time without waiting for a callback that is running. If no app
 * listener is set, the event is dropped. Every callback that completes returns 0, whatever the app
 * listener does.
 */
package com.draratro.telepathy.android.client;

import com.draratro.telepathy.common.core.TpAppListener;
import com.draratro.telepathy.common.core.TpKeyValueContainer;
import com.draratro.telepathy.common.core.TpMsg;
import com.draratro.telepathy.common.core.TpRPC;

class TelepathyApp$NativeTpAppListener extends TpAppListener {
    TelepathyAppListener mAppListener = null;
    private final String mServiceName;
    final TelepathyApp owner;

    public TelepathyApp$NativeTpAppListener(TelepathyApp app, String serviceName) {
        owner = app;
        this.mServiceName = serviceName;
    }
    
    /**
     * TelepathyApp.addListener sets this, and removeListener clears it to null.
     */
    synchronized void setAppListener(TelepathyAppListener appListener) {
        this.mAppListener = appListener;
    }
    
    @Override
    public int onStart() {
        // The copy is taken inside the monitor and used outside it, so a slow app callback never
        // blocks setAppListener. The other callbacks repeat this pattern.
        TelepathyAppListener appListener = null;
        synchronized (this) {
            if (this.mAppListener == null) {
                return 0;
            }
            appListener = this.mAppListener;
        }
        appListener.onStart();
        return 0;
    }
    
    @Override
    public int onStop() {
        TelepathyAppListener appListener = null;
        synchronized (this) {
            if (this.mAppListener == null) {
                return 0;
            }
            appListener = this.mAppListener;
        }
        appListener.onStop();
        return 0;
    }

    @Override
    public int onMsg(String serviceId, String srcId, TpMsg msg) {
        // msg is deleted in finally, including when no app listener is set or the listener throws,
        // so the app listener must not keep msg after it returns.
        try {
            TelepathyAppListener appListener = null;
            synchronized (this) {
                if (this.mAppListener == null) {
                    return 0;
                }
                appListener = this.mAppListener;
            }
            appListener.onMsg(serviceId, srcId, msg);
            return 0;
        } finally {
            if (msg != null) {
                msg.delete();
            }
        }
    }

    @Override
    public int onRPC(String serviceId, String srcId, TpRPC rpc) {
        // rpc follows the same rule as msg in onMsg: it is deleted once the call returns or
        // throws.
        try {
            TelepathyAppListener appListener = null;
            synchronized (this) {
                if (this.mAppListener == null) {
                    return 0;
                }
                appListener = this.mAppListener;
            }
            appListener.onRPC(serviceId, srcId, rpc);
            return 0;
        } finally {
            if (rpc != null) {
                rpc.delete();
            }
        }
    }
    
    @Override
    public int onSysEvent(int type, TpKeyValueContainer param) {
        TelepathyAppListener appListener = null;
        synchronized (this) {
            if (this.mAppListener == null) {
                return 0;
            }
            appListener = this.mAppListener;
        }
        appListener.onSysEvent(type, param);
        return 0;
    }
}
