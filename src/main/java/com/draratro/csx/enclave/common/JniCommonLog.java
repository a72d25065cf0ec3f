/*
 * Holds a native pointer and a flag for whether this object owns that memory, and offers a static
 * isLoggable that asks native code whether common logging is enabled.
 */
package com.draratro.csx.enclave.common;

public class JniCommonLog {
    protected boolean swigCMemOwn;
    private long swigCPtr;

    public JniCommonLog(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(final JniCommonLog obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public static boolean isLoggable() {
        return JniCommonLogModuleJNI.JniCommonLog_isLoggable();
    }

    /**
     * An owning object drops ownership and throws, because no destructor is reachable, but keeps
     * its pointer. A second call therefore clears the pointer without throwing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                throw new UnsupportedOperationException("C++ destructor does not have public access");
            }
            swigCPtr = 0;
        }
    }
}
