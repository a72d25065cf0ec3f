/*
 * Holds a native object address and answers isCancelled() by querying it through
 * JniConnectionStateProxyModuleJNI. Ownership decides whether delete() frees the native object,
 * and the address is zeroed either way, so a second delete() does nothing.
 */
package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.proguard.Keep;

/**
 * Connection state of JNI.
 */
@Keep
public class JniConnectionStateProxy implements IConnectionState {

    private long swigCPtr;

    @Keep
    public JniConnectionStateProxy(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected boolean swigCMemOwn;

    @Keep
    public static long getCPtr(JniConnectionStateProxy obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Keep
    synchronized public void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                // Clearing ownership before the native release means a repeated call cannot free
                // the same object twice.
                swigCMemOwn = false;
                JniConnectionStateProxyModuleJNI.delete_JniConnectionStateProxy(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    @Keep
    public void finalize() {
        delete();
    }

    @Override
    public boolean isCancelled() {
        return JniConnectionStateProxyModuleJNI.JniConnectionStateProxy_isCancelled(swigCPtr, this);
    }

}
