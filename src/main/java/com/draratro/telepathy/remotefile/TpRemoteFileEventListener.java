package com.draratro.telepathy.remotefile;

import com.draratro.telepathy.common.core.TpError;

/**
 * Subclass this and override onEvent; the default onEvent returns 0.
 */
public abstract class TpRemoteFileEventListener implements TpError {
    
    
    /**
     * Constructor for user application.
     */
    public TpRemoteFileEventListener() {
        this.nativePtr = 0;
        // The native side keeps this object for callbacks. If 0 is returned, isValid reports
        // false.
        this.nativePtr = jniConstruct(this);
    }

    /**
     * Callback on event notification.
     * 
     * @param event   the event notification
     * @return an error code
     */
    public int onEvent(TpRemoteFileEvent event) {
        return 0;
    }
    
    
    
    private static final native long jniConstruct(
            TpRemoteFileEventListener listener);

    private static final native void jniDelete(
            long nativePtr);

    private long nativePtr;

    
    /**
     * Constructor for wrapping an existing native listener.
     */
    public TpRemoteFileEventListener(long nativePtr) {
        // This constructor does not call jniConstruct, but delete still releases the wrapped
        // handle.
        this.nativePtr = nativePtr;
    }


    /** 
    * Delete TpRemoteFileEventListener. 
    * 
    */
    public synchronized final void delete() {
       // Synchronized and zeroed after release, so the handle is freed at most once and later
       // calls do nothing.
       if (nativePtr != 0) {
            jniDelete(nativePtr);
            nativePtr = 0;
        }
    }
    
    
    /** 
    * Get native pointer.
    * 
    * @return native pointer
    */
    public long getNativePtr() {
        return nativePtr;
    }

    
   /**
    * Send state of the object.
     * 
    * @return return true if the object is valid
    */
    public boolean isValid() {
        return (nativePtr != 0);
    }
}
