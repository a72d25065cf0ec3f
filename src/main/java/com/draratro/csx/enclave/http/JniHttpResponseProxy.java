/*
 * Forwards response writes to a native object through JniHttpResponseProxyModuleJNI, passing the
 * stored address and this wrapper with each setter call. The body stream also comes from the
 * native side. delete() frees the native object only when this wrapper owns it and always zeroes
 * the address, so finalize() after an explicit delete() releases nothing.
 */
package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.OutputStream;

/**
 * HTTP response of JNI.
 */
@Keep
public class JniHttpResponseProxy implements IHttpResponse {

    private long swigCPtr;

    @Keep
    public JniHttpResponseProxy(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected boolean swigCMemOwn;

    @Keep
    public static long getCPtr(JniHttpResponseProxy obj) {
        // Returns 0 for a null wrapper, so callers can hand native code an address meaning no
        // object.
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Keep
    synchronized public void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                JniHttpResponseProxyModuleJNI.delete_JniHttpResponseProxy(swigCPtr);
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
    public void setStatus(int status) {
        JniHttpResponseProxyModuleJNI.JniHttpResponseProxy_setStatus(swigCPtr, this, status);
    }

    @Override
    public void setHeader(String header) {
        JniHttpResponseProxyModuleJNI.JniHttpResponseProxy_setHeader(swigCPtr, this, header);
    }

    @Override
    public void setContentLength(int contentLength) {
        JniHttpResponseProxyModuleJNI.JniHttpResponseProxy_setContentLength(swigCPtr, this, contentLength);
    }

    @Override
    public OutputStream getEntity() {
        // The returned stream is not kept by this class; each call asks the native side again.
        return JniHttpResponseProxyModuleJNI.JniHttpResponseProxy_getEntity(swigCPtr, this);
    }

}
