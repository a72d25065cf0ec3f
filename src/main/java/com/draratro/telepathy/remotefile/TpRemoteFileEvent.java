package com.draratro.telepathy.remotefile;

import com.draratro.telepathy.common.core.TpError;

/**
 * Controls remote file Event.
 */
public class TpRemoteFileEvent implements TpError {
    
    /**
     * Each getter queries native code on every call; nothing is kept in Java.
     */
    private static final native long[] jniGetData32(
            long event);

    private static final native long[] jniGetData64(
            long event);

    private static final native long jniGetEvent(
            long event);

    private static final native String jniGetPath1(
            long event);

    private static final native String jniGetPath2(
            long event);

    private long nativePtr;
    

    
    /** 
     * Events are passed to TpRemoteFileEventListener.onEvent.
     * 
     * @return  The 32-bit data of the event.
     */
    public long[] getData32() {

        // The array length is decided by native code.
        return jniGetData32(nativePtr);
    }

    
    
    /** 
     * Events are passed to TpRemoteFileEventListener.onEvent.
     * 
     * @return  The 64-bit data of the event.
     */
    public long[] getData64() {

        return jniGetData64(nativePtr);
    }
    

    
    /** 
     * Events are passed to TpRemoteFileEventListener.onEvent.
     * 
     * @return  The event code.
     */
    public long getEvent() {
        // Compare the result with the TP_REMOTEFILE_EVENT_* codes.
        return jniGetEvent(nativePtr);
    }
    
    

    /** 
     * Events are generally bound to path1. Copy-like events and move-like events are bound to path1 (source) and path2 (destination).
     * 
     * @return  The path of the current TpRemoteFile event (may be NULL in some events).
     */
    public String getPath1() {
        // This may return null; check it before use.
        return jniGetPath1(nativePtr);
    }

    
    
    /** 
     * Events are generally bound to path1. Copy-like events and move-like events are bound to path1 (source) and path2 (destination).
     * 
     * @return  The second path of the current TpRemoteFile event (most of the time, the path is NULL).
     */
    public String getPath2() {
        return jniGetPath2(nativePtr);
    }
    
    
    
    /**
      * Constructor.
      */  
    public TpRemoteFileEvent(long nativePtr) {
            this.nativePtr = nativePtr;
    }
    
    
    /** 
    * Get native pointer.
    * 
    * @return the native pointer of this object
    */
    public long getNativePtr() {
            return nativePtr;
    }
}
