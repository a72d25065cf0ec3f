package com.draratro.telepathy.remotefile;

import com.draratro.telepathy.common.core.TpError;
import com.draratro.telepathy.common.core.TpID;

/**
 * Controls a RemoteFileReader.
 */
public class TpRemoteFileReader implements TpError {
    
    /**
     * Same handle pattern as TpRemoteFile, but read-only, with a maximum packet size given at
     * open.
     */
    private static final native int jniCancel(
            long reader);

    private static final native int jniClose(
            long reader, 
            int timeoutInMilliSec);

    private static final native int jniCreate(
            long[] file, 
            long context);
            
    private static final native int jniCreate(
            long[] file, 
            long fileManager, 
            byte[] id, 
            String proto);

    private static final native int jniFree(
            long reader);

    /**
     * This is the only open form; it always carries a metadata handle and a packet size.
     */
    private static final native int jniOpen(
            long file, 
            String filePath, 
            long accessMode, 
            long filePermissionsAndFlags, 
            long metaData, 
            int timeoutInMilliSec,
            int maxReadPktSize);
            
    private static final native int jniRead(
            long file, 
            byte[] buffer, 
            long numberOfBytesToRead, 
            long[] numberOfBytesRead, 
            int timeoutInMilliSec);

    /**
     * Set only by the constructor; free does not clear it.
     */
    private long nativePtr;
    
    

    public int cancel() {
        return jniCancel(nativePtr);
    }

    
    public int close(final int timeout) {
        return jniClose(nativePtr, timeout);
    }    

    /** 
     * Create a remote file reader from a remote file context. 
     * 
     * @param file    Array whose first element receives the new reader on success.
     * @param fileCtx The remote file context to create the reader from. 
     * 
     * @return an error code.
     */
    public static int create(
            TpRemoteFileReader[] file, 
            TpRemoteFileContext fileCtx) {
        
        // A null array or context returns 2. Only index 0 is written.
        if (file == null || fileCtx == null) {
            return 2;
        }
        
        long[] nativePtrs = new long[1];
        int error = jniCreate(nativePtrs, fileCtx.getNativePtr());
        if (error != 0) {
            // On failure file[0] is left as it was.
            return error;
        }
        file[0] = new TpRemoteFileReader(nativePtrs[0]);
        return error;
    }
    

    /** 
     * Create a remote file reader. 
     * 
     * @param file          Array whose first element receives the new reader on success.
     * @param fileManager   The remote file manager. 
     * @param id            Identify the remote device.
     * @param proto         Indicate the protocol related information to be look for.
     *                      May be NULL. 
     * 
     * @return an error code.
     */
    public static int create(final TpRemoteFileReader[] file, 
            final TpRemoteFileManager fileManager, final TpID id, final String proto) {
        
        // proto is not checked; a null proto is passed on to native code.
        if (file == null || fileManager == null || id == null) {
            return 2;
        }
        
        long[] nativePtrs = new long[1];
        int error = jniCreate(nativePtrs, fileManager.getNativePtr(), id.getVal(), proto);
        if (error != 0) {
            return error;
        }
        file[0] = new TpRemoteFileReader(nativePtrs[0]);
        return error;
    }

    
    
    /** 
     * Create a remote file reader. 
     * 
     * @param file          Array whose first element receives the new reader on success.
     * @param fileManager   The remote file manager. 
     * @param id            Identify the remote device.
     * 
     * @return an error code.
     */
    public static int create(final TpRemoteFileReader[] file, 
            final TpRemoteFileManager fileManager, final TpID id) {
        
        // Same as passing a null protocol.
        return create(file, fileManager, id, null);
    }
    
    
    private TpRemoteFileReader(final long nativePtr) {
        this.nativePtr = nativePtr;
    }
    
    
    
    /** 
     * Free the reader's resources. 
     * 
     * @return an error code.
     */
    public int free() {
        // The object must not be used after this call.
        return jniFree(nativePtr);
    }
    
 
    
    /** 
    * Opens a file for reading.
    *  
    * @param filePath           Name of the file to open.
    * @param accessMode         Specifies whether the file is opened in read mode, write mode, or both.
    * @param permission         Specifies file permissions.
    * @param keyValuePair       Native pointer of the key-value pair meta data.
    * @param timeoutInMilliSec  A timeout in millisec.
    * @param maxChunkSize       Indicate the maximum packet size.
    * 
    * @return an error code.
    */
    public int open(final String filePath, final long accessMode, final long permission, 
            final long keyValuePair, final int timeoutInMilliSec, final int maxChunkSize) {
     
        // keyValuePair is a raw native handle, such as TpKeyValueContainer.getNativePtr(), not a
        // container; 0 is what TpRemoteFile.open sends for no metadata. maxChunkSize goes to
        // native code as given.
        if (filePath == null) {
            return 2;
        }
 
        return jniOpen(nativePtr, filePath, accessMode, permission, keyValuePair, 
                timeoutInMilliSec, maxChunkSize);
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
    public int read(final byte[] buffer, final long numberOfBytesToRead, 
            final long[] numberOfBytesRead, final int timeout) {
     
        // The caller must keep numberOfBytesToRead within buffer.length. The count read comes back
        // through numberOfBytesRead.
        if (buffer == null || numberOfBytesRead == null) {
            return 2;
        }
            
        return jniRead(nativePtr, buffer, numberOfBytesToRead, numberOfBytesRead, timeout);
    }
}
