/*
 * Wraps a TpAnyTimeListener together with a native peer pointer, a service name and a handle. It
 * forwards event, message, RPC and system-event callbacks to that listener. The native peer is
 * created in the constructor through jniConstruct and freed by delete, after which isValid reports
 * false. isMe and isServiceName let a caller find the wrapper that matches a handle and a service
 * name.
 */
package com.draratro.telepathy.anytime.core;

import android.os.RemoteException;

import com.draratro.telepathy.anytime.service.TpAnyTimeListener;
import com.draratro.telepathy.anytime.service.TpBundle;
import com.draratro.telepathy.common.core.TpError;

public class TpAnyTimeListenerJNI implements TpError {

    private long nativePtr_;
    private String svName_;
    private TpAnyTimeListener listener_;
    private long anyTimeHandle_;

    public TpAnyTimeListenerJNI(long anyTimeHandle, String svName, TpAnyTimeListener listener) {
        // Defaults are set before jniConstruct receives this, so at that point nativePtr_ is zero
        // and the name is empty.
        this.nativePtr_ = 0;
        this.svName_ = "";
        this.listener_ = null;

        this.nativePtr_ = jniConstruct(this);
        this.svName_ = svName;
        this.listener_ = listener;
        this.anyTimeHandle_ = anyTimeHandle;
    }

    public void changeListener(long anyTimeHandle, TpAnyTimeListener listener) {
        // The handle is replaced only when the listener object differs, so passing the same
        // listener with a new handle keeps the old handle.
        if (listener != this.listener_) {
            this.anyTimeHandle_ = anyTimeHandle;
            this.listener_ = listener;
        }
    }

    private static final native long jniConstruct(TpAnyTimeListenerJNI o);
    private static final native void jniDelete(long nativePtr);

    public final void delete() {
        // This guard makes delete safe to repeat: the native peer is freed once and nativePtr_ is
        // zeroed, so a second call skips jniDelete.
        if (this.nativePtr_ != 0) {
            jniDelete(this.nativePtr_);
            this.nativePtr_ = 0;
        }
        this.svName_ = "";
        this.listener_ = null;
        this.anyTimeHandle_ = 0;
    }

    public int onEvent(String from, String event, TpBundle bundle)
            throws android.os.RemoteException {
        // With no listener, for example after delete, each callback returns 0 and does nothing.
        if (this.listener_ != null) {
            return this.listener_.onEvent(from, event, bundle);
        }
        return 0;
    }

    public int onMsg(String from, String message, TpBundle bundle)
            throws android.os.RemoteException {
        if (this.listener_ != null) {
            return this.listener_.onMsg(from, message, bundle);
        }
        return 0;
    }

    public int onRPC(String from, String method, long rpcID, TpBundle bundle)
            throws android.os.RemoteException {
        if (this.listener_ != null) {
            return this.listener_.onRPC(from, method, rpcID, bundle);
        }
        return 0;
    }

    public int onSysEvent(int event, TpBundle bundle)
            throws android.os.RemoteException {
        if (this.listener_ != null) {
            return this.listener_.onSysEvent(event, bundle);
        }
        return 0;
    }

    public long getNativePtr() {
        return this.nativePtr_;
    }

    public String getServiceName() {
        return this.svName_;
    }

    public long getAnyTimeHandle() {
        return this.anyTimeHandle_;
    }

    public boolean isMe(long anyTimeHandle, String svName) {
        // The result is true only when both the handle and the service name match.
        boolean flag = (this.anyTimeHandle_ == anyTimeHandle);
        if (!this.svName_.equals(svName)) {
            return false;
        }
        return flag;
    }

    public boolean isServiceName(String svName) {
        return this.svName_.equals(svName);
    }

    public boolean isValid() {
        return this.nativePtr_ != 0;
    }

}
