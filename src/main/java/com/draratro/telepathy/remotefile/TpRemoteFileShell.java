package com.draratro.telepathy.remotefile;

import com.draratro.telepathy.common.core.TpApp;
import com.draratro.telepathy.common.core.TpError;

/**
 * Copies and moves remote files and reports file events to listeners.
 */
public class TpRemoteFileShell implements TpError {
    
    /** Application context.  */
    private TpApp app;
    

    /**
     * Registration also carries the application handle, taken from the manager at create time.
     */
    private static final native int jniAddListener(
            long remoteFileShell, 
            long remoteFileEventListener, 
            long app);

    private static final native int jniCancel(
            long remoteFileShell);

    private static final native int jniCopyFile(
            long remoteFileShell, 
            String source, 
            String destination, 
            int timeoutInMilliSec);

    private static final native int jniCreate(
            long[] remoteFileShell, 
            long remoteFileManager);

    private static final native int jniFree(
            long remoteFileShell);

    private static final native int jniMoveFile(
            long remoteFileShell, 
            String source, 
            String destination, 
            int timeoutInMilliSec);
    
    
    /** 
     * Append a file system observer (or listener) on the file system. 
     * 
     * @param listener     A user implementation of the file system observer callback handler. 
     * 
     * @return an error code. 
     */
    public int addListener(final TpRemoteFileEventListener listener) {

        // app is set in create from the manager's app field.
        if (listener == null) {
            return 2;
        }
 
        // Get native ptr on remote file event listener.
        long nativeEventListener = listener.getNativePtr();
        
        // The listener's handle is read at this point, so a listener that was already deleted is
        // registered with handle 0.
        return jniAddListener(nativePtr, nativeEventListener, app.getNativePtr());
    }
    
    
    
    /**
     * Cancel all active functions on the remote file shell.
     * 
     * @return error code defined in TpError interface
     */
    public int cancel() {
        return jniCancel(nativePtr);
    }    
    
    
    
    /**
     * Both paths are required; a null one returns 2.
     */
    public int copyFile(final String source, final String destination, final int timeoutInMilliSec) {
        if (source == null || destination == null) {
            return 2;
        }
        
        return jniCopyFile(nativePtr, source, destination, timeoutInMilliSec);
    }
    
    

    
    /** 
     * Destroy this file shell and reclaim its resources. 
     * 
     * @return an error code. 
     */
    public int free() {
        // nativePtr is not cleared, so the shell must not be used afterwards.
        return jniFree(nativePtr);
    }
    
    
    
    /** 
     * Get native pointer.
     * 
     * @return the native pointer of this object
     */
    public long getNativePtr() {
            return nativePtr;
    }

    

    /**
     * Both paths are required; a null one returns 2.
     */
    public int moveFile(final String source, final String destination, final int timeoutInMilliSec) {
        if (source == null || destination == null) {
            return 2;
        }
        
        return jniMoveFile(nativePtr, source, destination, timeoutInMilliSec);
    }

    
    /** Private native pointer on TpRemoteFileShell.  */
    private long nativePtr;
    
    
    /**
     * Private constructor, no creation allowed by Java user.
     */
    private TpRemoteFileShell(final long nativePtr) {
        this.nativePtr = nativePtr;
    }
    
    
    /**
     * Create file shell.
     * 
     * @param fileShell         file shell to create
     * @param fileManager       file manager
     * 
     * @return error code defined in TpError interface
     */
    public static int create(final TpRemoteFileShell[] fileShell, final TpRemoteFileManager fileManager) {
        
        if (fileShell == null || fileManager == null) {
            return 2;
        }
        
        long[] nativePtrs = new long[1];
        // On failure fileShell[0] is left as it was.
        int error = jniCreate(nativePtrs, fileManager.getNativePtr());
        if (error != 0) {
            return error;
        }
        fileShell[0] = new TpRemoteFileShell(nativePtrs[0]);
        // addListener dereferences this app, so it must not be null.
        fileShell[0].app = fileManager.app;
        return error;
    }
}
