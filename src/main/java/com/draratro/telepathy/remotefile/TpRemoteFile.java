package com.draratro.telepathy.remotefile;

import com.draratro.telepathy.common.core.TpError;
import com.draratro.telepathy.common.core.TpID;
import com.draratro.telepathy.common.core.TpKeyValueContainer;

/**
 * Controls a RemoteFile.
 */
public class TpRemoteFile implements TpError {
    
    /**
     * Every wrapper passes the handle in nativePtr to one of these natives and returns the native
     * error code unchanged.
     */
    private static final native int jniCancel(
            long file);

    private static final native int jniClose(
            long file, 
            int timeoutInMilliSec);
            
    /**
     * Builds a file from an existing remote file context.
     */
    private static final native int jniCreate(
            long[] file, 
            long context);
            
    /**
     * Builds a file from a manager, the peer's raw ID bytes and an optional protocol, which may be
     * null.
     */
    private static final native int jniCreate(
            long[] file, 
            long fileManager, 
            byte[] id, 
            String proto);

    private static final native int jniFree(
            long file);

    private static final native int jniOpen(
            long file, 
            String filePath, 
            long accessMode, 
            long filePermissionsAndFlags, 
            int timeoutInMilliSec);

    private static final native int jniOpen(
            long file, 
            String filePath, 
            long accessMode, 
            long filePermissionsAndFlags, 
            long metaData, 
            int timeoutInMilliSec);
            
    private static final native int jniRead(
            long file, 
            byte[] buffer, 
            long numberOfBytesToRead, 
            long[] numberOfBytesRead, 
            int timeoutInMilliSec);

    private static final native int jniSeek(
            long file, 
            long offset, 
            int origin, 
            long[] newPosition, 
            int timeoutInMilliSec);

    private static final native int jniWrite(
            long file, 
            byte[] buffer, 
            long numberOfBytesToWrite, 
            long[] numberOfBytesWritten, 
            int timeoutInMilliSec);
            
    /**
     * Set once by the private constructor after a successful create. free does not reset it, so
     * the object must not be used after free.
     */
    private long nativePtr;
    
    
    
    /**
     * Cancel any running remote file function. 
     * 
     * @return an error code.
     */
    public int cancel() {
        return jniCancel(nativePtr);
    }

 
    
    /**
     * Close a remote file previously opened by open. 
     * 
     * @param timeout    A timeout in milliseconds, or TPREMOTEFILE_TIMEOUT_DEFAULT.
     * 
     * @return an error code.
     */
    public int close(int timeout) {
        return jniClose(nativePtr, timeout);
    }
    
    
    /** 
     * Create a remote file from a remote file context. 
     * 
     * @param file    Array whose first element receives the new file on success.
     * @param fileCtx The remote file context to create the file from. 
     * 
     * @return an error code.
     */
    public static int create(
            TpRemoteFile[] file, 
            TpRemoteFileContext fileCtx) {
        
        // A null array or context returns 2 before any native call. The array needs at least one
        // element, because only index 0 is written.
        if (file == null || fileCtx == null) {
            return 2;
        }
        
        // This one-element out array receives the new native handle.
        long[] nativePtrs = new long[1];
        int error = jniCreate(nativePtrs, fileCtx.getNativePtr());
        // On failure file[0] keeps whatever it held before, so callers must test the return code
        // rather than the array.
        if (error != 0) {
            return error;
        }
        file[0] = new TpRemoteFile(nativePtrs[0]);
        return error;
    }
    

    /** 
     * Create a remote file. 
     * 
     * @param file          Array whose first element receives the new file on success.
     * @param fileManager   The remote file manager. 
     * @param id            Identify the remote device.
     * @param proto         Indicate the protocol related information to be look for.
     *                      May be NULL. 
     * 
     * @return an error code.
     */
    public static int create(final TpRemoteFile[] file, 
            final TpRemoteFileManager fileManager, final TpID id, final String proto) {
        
        // proto is not checked here; a null proto is passed on to native code.
        if (file == null || fileManager == null || id == null) {
            return 2;
        }
        
        long[] nativePtrs = new long[1];
        int error = jniCreate(nativePtrs, fileManager.getNativePtr(), id.getVal(), proto);
        if (error != 0) {
            return error;
        }
        file[0] = new TpRemoteFile(nativePtrs[0]);
        return error;
    }

    
    
    /** 
     * Create a remote file. 
     * 
     * @param file          Array whose first element receives the new file on success.
     * @param fileManager   The remote file manager. 
     * @param id            Identify the remote device.
     * 
     * @return an error code.
     */
    public static int create(final TpRemoteFile[] file, 
            final TpRemoteFileManager fileManager, final TpID id) {
        
        // Same as passing a null protocol.
        return create(file, fileManager, id, null);
    }

    private TpRemoteFile(final long nativePtr) {
        this.nativePtr = nativePtr;
    }
    
    
    
    /** 
     * Free the file's resources. 
     * 
     * @return an error code.
     */
    public int free() {
        return jniFree(nativePtr);
    }
    
 
    
    /** 
    * Opens a file for read or write.
    *  
    * @param filePath           Name of the file to open.
    * @param accessMode         Specifies whether the file is opened in read mode, write mode, or both.
    * @param permission         Specifies file permissions.
    * @param timeoutInMilliSec  A timeout in millisec.
    * 
    * @return an error code.
    */
    public int open(final String filePath, final long accessMode, final long permission, 
            final int timeoutInMilliSec) {
     
        // Only filePath is checked; accessMode, permission and the timeout go to native code as
        // given.
        if (filePath == null) {
            return 2;
        }
 
          return jniOpen(nativePtr, filePath, accessMode, permission, timeoutInMilliSec);
    }
    
    
    
    /** 
    * Opens a file for read or write.
    *  
    * @param filePath           Name of the file to open.
    * @param accessMode         Specifies whether the file is opened in read mode, write mode, or both.
    * @param permission         Specifies file permissions.
    * @param keyValuePair       Proprietary key-value pair meta data, may be null.
    * @param timeoutInMilliSec  A timeout in millisec.
    * 
    * @return an error code.
    */
    public int open(final String filePath, final long accessMode, final long permission, 
            final TpKeyValueContainer keyValuePair, final int timeoutInMilliSec) {

        if (filePath == null) {
            return 2;
        }
        
        // A missing container is sent as handle 0, so metadata is optional in this overload.
        long nativeKeyValuePair = (keyValuePair == null) ? 0 : keyValuePair.getNativePtr();     
          return jniOpen(nativePtr, filePath, accessMode, permission, 
                   nativeKeyValuePair, timeoutInMilliSec);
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
     * Read bytes from a remote file. 
     * 
     * @param buffer                Buffer with space for at least numberOfBytesToRead bytes that where allocated by the caller.
     * @param numberOfBytesToRead   Number of bytes to read. A buffer with sufficient space must have been allocated by the caller.
     * @param numberOfBytesRead     Number of bytes read. 
     *                              Must be at most numberOfBytesToRead bytes.
     * @param timeout               A timeout in milliseconds, or TPREMOTEFILE_TIMEOUT_DEFAULT.
     * 
     * @return an error code.
     */
    public int read(
            final byte[] buffer, 
            final long numberOfBytesToRead, 
            final long[] numberOfBytesRead, 
            final int timeout) {
     
        // The caller must keep numberOfBytesToRead within buffer.length, because both are passed
        // through as given. The count actually read comes back through numberOfBytesRead.
        if (buffer == null || numberOfBytesRead == null) {
            return 2;
        }
            
        return jniRead(nativePtr, buffer, numberOfBytesToRead, numberOfBytesRead, timeout);
    }

    

    /** 
     * Move the file remote position pointer to any location within a file. 
     * 
     * @param offset            Number of bytes from origin.
     * @param origin            Initial position. 
     * @param newPosition       New position offset between the beginning of the file and the 
     *                          current position. 
     * @param timeoutInMilliSec A timeout in millisec.
     * 
     * @return an error code.
     */
    public int seek(
            final long offset, 
            final int origin, 
            final long[] newPosition, 
            final int timeoutInMilliSec) {
            
        // origin takes one of the TPREMOTEFILE_SEEK_* values (1 to 3). The resulting position
        // comes back through newPosition.
        if (newPosition == null) {
            return 2;
        }
            
        return jniSeek(nativePtr, offset, origin, newPosition, timeoutInMilliSec);
    }
    
    

    /** 
     * Write bytes to a remote file. 
     * 
     * @param buffer                Buffer holding at least numberOfBytesToWrite bytes allocated 
     *                              by the caller.
     * @param numberOfBytesToWrite  Number of bytes to write. buffer must contain that much bytes of data allocated.
     * @param numberOfBytesWritten  Number of bytes written, must be at most numberOfBytesToWrite bytes.
     * @param timeout               A timeout in milliseconds, or TPREMOTEFILE_TIMEOUT_DEFAULT.
     * 
     * @return an error code.
     */
    public int write(
            final byte[] buffer, 
            final long numberOfBytesToWrite, 
            final long[] numberOfBytesWritten, 
            final int timeout) {

        // The caller must keep numberOfBytesToWrite within buffer.length. The count written comes
        // back through numberOfBytesWritten.
        if (buffer == null || numberOfBytesWritten == null) {
            return 2;
        }
        
        return jniWrite(nativePtr, buffer, numberOfBytesToWrite, numberOfBytesWritten, timeout);
    }

}
