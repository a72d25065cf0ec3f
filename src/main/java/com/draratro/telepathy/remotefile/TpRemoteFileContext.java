package com.draratro.telepathy.remotefile;

import com.draratro.telepathy.common.core.TpError;
import com.draratro.telepathy.common.core.TpID;
import com.draratro.telepathy.common.core.TpKeyValueContainer;

/**
 * Wraps a native remote file context made by create from a TpRemoteFileManager. Each method that
 * takes objects or strings returns 2 on a null required argument without calling native code.
 * Otherwise the native error code is returned unchanged.
 */
public class TpRemoteFileContext implements TpError {
    
    /**
     * Connect the remote file context to a peer.
     * 
     * @param remoteDeviceP2PId     Peer identification.
     * @param timeoutInMilliSec     Optional timeout for the operation.
     * 
     * @return an error code.
     */
    public int connect(final TpID remoteDeviceP2PId, final int timeoutInMilliSec) {
        if (remoteDeviceP2PId == null) {
            return 2;
        }

        // The peer is identified to native code by the raw bytes from getVal.
        return jniConnect(nativePtr, remoteDeviceP2PId.getVal(), timeoutInMilliSec);
    }

    /**
     * Connect the remote file context to a peer using a remote file identification.
     * 
     * @param remoteDeviceP2PId     Peer identification.
     * @param remoteFileID          Remote file identification.
     * @param timeoutInMilliSec     Optional timeout for the operation.
     * 
     * @return an error code.
     */
    public int connect(final TpID remoteDeviceP2PId, final String remoteFileID, final int timeoutInMilliSec) {
        // Here remoteFileID is required, unlike the optional proto taken by the create methods.
        if (remoteDeviceP2PId == null || remoteFileID == null) {
            return 2;
        }

        return jniConnect(nativePtr, remoteDeviceP2PId.getVal(), remoteFileID, timeoutInMilliSec);
    }

    /**
     * Private constructor; instances are made by create.
     */
    private TpRemoteFileContext(final long nativePtr) {
        // Only create calls this, after the native context exists.
        this.nativePtr = nativePtr;
    }
    /**
     * Set only by the constructor. free does not clear it, so every method called after free still
     * passes the freed handle.
     */
    private long nativePtr;
    
    /**
     * Create a remote file context.
     * 
     * @param fileCtx       Array whose first element receives the new context on success.
     * @param fileManager   The remote file manager.
     * 
     * @return an error code.
     */
    public static int create(final TpRemoteFileContext[] fileCtx, final TpRemoteFileManager fileManager) {
        // A null array or manager returns 2. The array needs at least one element, because only
        // index 0 is written.
        if (fileCtx == null || fileManager == null) {
            return 2;
        }

        long[] nativePtrs = new long[1];
        int error = jniCreate(nativePtrs, fileManager.getNativePtr());
        if (error != 0) {
            // On failure fileCtx[0] is left as it was.
            return error;
        }
        fileCtx[0] = new TpRemoteFileContext(nativePtrs[0]);
        return error;
    }
    
    /**
     * Cancel all active functions on the remote file context.
     * 
     * @return an error code.
     */
    public int cancel() {
        return jniCancel(nativePtr);
    }

    /**
     * Close the directory previously opened by @c Open Directory functionality.
     * 
     * @param timeoutInMilliSec     Optional timeout for the operation.
     * 
     * @return an error code. 
     */
    public int closeDir(final int timeoutInMilliSec) {
        // Closes the directory opened by openDir on this same context.
        return jniCloseDir(nativePtr, timeoutInMilliSec);
    }

    /**
     * Destroy this remote file context.
     * 
     * @return an error code.
     */
    public int free() {
        // After this call the object must not be used; nativePtr is not reset.
        return jniFree(nativePtr);
    }

    /**
     * Free all directory entries.
     * @param direntries    Array of directory entries.
     * @param numDirEntries Number of directory entries.
     * 
     * @return an error code.
     */
    public int freeDirEntry(final TpRemoteFileDirEntry[] direntries, final long numDirEntries) {
        // numDirEntries must be between 0 and direntries.length, and entries 0 to numDirEntries-1
        // must be non-null, for example the count from readDir's actualNumDirEntries[0]. A
        // negative count throws NegativeArraySizeException, and a count above the array length or
        // a null entry throws before native code runs.
        if (direntries == null) {
            return 2;
        }
            
        // The int cast truncates counts above Integer.MAX_VALUE. Each wrapper is unwrapped to its
        // native handle, and the wrappers themselves are not cleared, so they must not be used
        // after this call.
        long[] nativePtrs = new long[(int)numDirEntries];
        for (int idx=0; idx<numDirEntries; idx++) {
            nativePtrs[idx] = direntries[idx].getNativePtr();
        }
        // The native side gets the caller's count, which equals the length of nativePtrs.
        return jniFreeDirEntry(nativePtr, nativePtrs, numDirEntries);
    }

    
    /**
     * Get proprietary file attributes, such as file validity or file name. The attributes are specific to the
     * implementation within the application.
     * 
     * @param path          The path to the file (null-terminated string), the path must always start with a \/ separator, but can  
     *                      contain multiple \/ separators (redundant \/ separators are ignored).
     * @param attributes    A list of attributes to retrieve.
     * @param numAttributes The number of attributes to retrieve.
     * @param metaData      A container for the attributes in a key-value pair format.
     * @param timeoutInMilliSec      Optional timeout for the operation.
     * 
     * @return an error code. 
     */
    public int getMeta(final String path, final String[] attributes, final long numAttributes, 
            final TpKeyValueContainer metaData, final int timeoutInMilliSec) {
        // numAttributes is passed as given and not compared with attributes.length. The results go
        // into the native container behind metaData, which must stay allocated for the call.
        if (path == null || attributes == null || metaData == null) {
            return 2;
        }

        return jniGetMeta(nativePtr, path, attributes, numAttributes, metaData.getNativePtr(),
                timeoutInMilliSec);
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
     * This function checks whether the calling process can access the file path name.
     *
     * @param path              The path to the file (null-terminated string).
     * @param mode              TPREMOTEFILE_ACCESS_READ_OK checks for read permission
     *                          TPREMOTEFILE_ACCESS_WRITE_OK checks for write permission
     *                          TPREMOTEFILE_ACCESS_EXEC_OK checks for execute/search permission
     *                          TPREMOTEFILE_ACCESS_FILE_OK checks for existence of the file
     * @param timeoutInMilliSec Optional timeout for the operation.
     * 
     * @return an error code. 
     */
    public int access(final String path, final long mode, final int timeoutInMilliSec) {
        // mode takes the TPREMOTEFILE_ACCESS_* values, which are distinct bits: 1, 2, 4 and 8.
        if (path == null) {
            return 2;
        }

        return jniAccess(nativePtr, path, mode, timeoutInMilliSec);
    }
    /**
     * This function creates the directory specified by path.
     * 
     * @param path              The path to the file (null-terminated string), the path must always start with a \/ separator, but can  
     *                          contain multiple \/ separators (redundant \/ separators are ignored).
     * @param timeoutInMilliSec Optional timeout for the operation.
     * 
     * @return an error code. 
     */
    public int makeDir(final String path, final int timeoutInMilliSec) {
        if (path == null) {
            return 2;
        }

        return jniMakeDir(nativePtr, path, timeoutInMilliSec);
    }
    
    /**
     * Open a directory for reading.
     * 
     * @param path          The path of the directory to open, the path must always start with a \/ separator, but can
     *                      contain multiple \/ separators (redundant \/ separators are ignored).
     * @param attributes    An array of strings identifying attributes that the caller would like to have
     *                      returned by the function.
     * @param numAttributes Number of valid items in the attribute array.
     * @param timeoutInMilliSec     Optional timeout for the operation.
     * 
     * @return an error code. 
     */
    public int openDir(final String path, final String[] attributes, final long numAttributes, 
            final int timeoutInMilliSec) {
        // attributes must be non-null even when numAttributes is 0; pass an empty array in that
        // case. numAttributes is not compared with attributes.length.
        if (path == null || attributes == null) {
            return 2;
        }

        return jniOpenDir(nativePtr, path, attributes, numAttributes, timeoutInMilliSec);
    }

    /**
     * Retrieve entries from a directory previously opened by @c Open Directory functionality.
     * 
     * @param direntries    Array of directory entries allocated by the caller, maximum number of directoryEntries must be
     *                      at least maxNumDirEntries.
     * @param maxNumDirEntries      Maximum number of entries expected to be received in the directoryEntry array.
     * @param actualNumDirEntries   This is the actual number of directory entries returned.
     * @param timeoutInMilliSec     Optional timeout for the operation.
     * 
     * @return an error code. 
     */
    public int readDir(final TpRemoteFileDirEntry[] direntries, final long maxNumDirEntries, 
            final long[] actualNumDirEntries, final int timeoutInMilliSec) {
        // direntries must have room for every entry native code reports, because each one is
        // stored at its own index.
        if (direntries == null || actualNumDirEntries == null) {
            return 2;
        }
        
        // maxNumDirEntries sizes the buffer for native handles. A negative value throws
        // NegativeArraySizeException, and values above Integer.MAX_VALUE are truncated by the
        // cast.
        long[] nativeDirEntries = new long[(int)maxNumDirEntries];
        int error = jniReadDir(nativePtr, nativeDirEntries, maxNumDirEntries, 
                actualNumDirEntries, timeoutInMilliSec);
        // Entries are also filled in when the native call returns 8.
        if (error == 0 || error == 8) {
            // Only the first actualNumDirEntries[0] slots are replaced, each with a new wrapper.
            // For example, with a maximum of 16 and 5 reported entries, direntries[0..4] are new
            // and [5..15] keep their old values. On any other code direntries is not touched.
            for (int idx=0; idx<actualNumDirEntries[0]; idx++) {
                direntries[idx] = new TpRemoteFileDirEntry(nativeDirEntries[idx]);
            }
        }
        return error;
    }

    /**
     * This function removes the directory path name.
     * 
     * @param path              The path (null-terminated string), the path must always start with a \/ separator, but can  
     *                          contain multiple \/ separators (redundant \/ separators are ignored).
     * @param timeoutInMilliSec Optional timeout for the operation.
     * 
     * @return an error code. 
     */
    public int removeDir(final String path, final int timeoutInMilliSec) {
        if (path == null) {
            return 2;
        }

        return jniRemoveDir(nativePtr, path, timeoutInMilliSec);
    }
    
    /**
     * Rename a file.
     * 
     * @param oldPath           The old path to the file, the path must always start with a \/ separator, but can  
     *                          contain multiple \/ separators (redundant \/ separators are ignored).
     * @param newPath           The new path to the file, the path must always start with a \/ separator, but can  
     *                          contain multiple \/ separators (redundant \/ separators are ignored).
     * @param timeoutInMilliSec Optional timeout for the operation.
     * 
     * @return an error code. 
     */
    public int rename(final String oldPath, final String newPath, final long timeoutInMilliSec) {
        if (oldPath == null || newPath == null) {
            return 2;
        }

        // This timeout is a long, unlike the int timeouts of the other methods, and is passed as a
        // long.
        return jniRename(nativePtr, oldPath, newPath, timeoutInMilliSec);
    }


    /**
     * Set proprietary file attributes, such as file validity or file name. The attributes are specific to the
     * implementation within the application.
     * 
     * @param path          The path to the file (null-terminated string), the path must always start with a \/ separator, but can
     *                      contain multiple \/ separators (redundant \/ separators are ignored).
     * @param metaData      The proprietary key-value pair meta data.
     * @param timeoutInMilliSec Optional timeout for the operation.
     * 
     * @return an error code. 
     */
    public int setMeta(final String path, final TpKeyValueContainer metaData, final int timeoutInMilliSec) {
        if (path == null || metaData == null) {
            return 2;
        }

        // Only the container's native handle is sent, so the container must stay allocated until
        // the call returns.
        return jniSetMeta(nativePtr, path, metaData.getNativePtr(), timeoutInMilliSec);
    }

    /**
     * Get file attributes.
     * @param path          The path to the file (null-terminated string), the path must always start with a \/ separator, but can
     *                      contain multiple \/ separators (redundant \/ separators are ignored).
     * @param stat          The file's attibutes.
     * @param timeoutInMilliSec Optional timeout for the operation.
     * 
     * @return an error code. 
     */
    public int stat(final String path, final TpRemoteFileStat stat, final int timeoutInMilliSec) {
        if (path == null || stat == null) {
            return 2;
        }

        // stat must wrap a live native stat, for example one from new TpRemoteFileStat(). The
        // results are read back through its getters, and the caller releases it with delete.
        return jniStat(nativePtr, path, stat.getNativePtr(), timeoutInMilliSec);
    }

    /**
     * Erase the file pathname from the filesystem.
     * @param path              The path (null-terminated string), the path must always start with a \/ separator, but can
     *                          contain multiple \/ separators (redundant \/ separators are ignored).
     * @param timeoutInMilliSec Optional timeout for the operation.
     * 
     * @return an error code. 
     */
    public int unlink(final String path, final int timeoutInMilliSec) {
        if (path == null) {
            return 2;
        }

        return jniUnlink(nativePtr, path, timeoutInMilliSec);
    }
    
   
   
    /**
     * Native method.
     * Create a remote file context.
     *
     * @param nativeFileCtx     A handle where the new file context is to be stored.
     * @param nativeAppCtx      Native remote file manager.
     *
     * @return an error code. 
     */
    private static final native int jniCreate(
            long[] nativeFileCtx, 
            long nativeAppCtx);

    /**
     * Native method.
     * Cancel all active functions on the remote file context.
     *
     * @param nativeFileCtx     in the native context
     * 
     * @return an error code. 
     */
    private static final native int jniCancel(
            long nativeFileCtx);

    /**
     * Native method.
     * Close the directory previously opened by @c Open Directory functionality.
     *
     * @param nativeFileCtx     in the native context
     * @param timeout               Optional timeout for the operation.
     *
     * @return an error code. 
     */
    private static final native int jniCloseDir(
            long nativeFileCtx, 
            int timeout);

    /**
     * Native method.
     * Connect remote file context to a peer using a remote file identification.
     *
     * @param nativeFileCtx     in the native context
     * @param remoteDeviceP2PId Peer identification.
     * @param remoteFileID      Remote file identification.
     * @param timeout           Optional timeout for the operation.
     *
     * @return an error code.
     */
    private static final native int jniConnect(
            long nativeFileCtx, 
            byte[] remoteDeviceP2PId, 
            String remoteFileID, 
            int timeout);

    /**
     * Native method
     * Connect remote file context to a peer.
     *
     * @param nativeFileCtx     in the native context
     * @param remoteDeviceP2PId Peer identification.
     * @param timeout           Optional timeout for the operation.
     * 
     * @return an error code. 
     */
    private static final native int jniConnect(
            long nativeFileCtx, 
            byte[] remoteDeviceP2PId, 
            int timeout);

    /**
     * Native method.
     * Destroy the native remote file context.
     *
     * @param nativeFileCtx     to free
     * 
     * @return an error code. 
     */
    private static final native int jniFree(
            long nativeFileCtx);

    /**
     * Native method.
     * Free all directory entries.
     *
     * @param nativeFileCtx     in the native context
     * @param direntries    Array of directory entries to free.
     * @param numDirEntries Array size.
     *
     * @return an error code.
     */
    private static final native int jniFreeDirEntry(
            long nativeFileCtx, 
            long[] direntries, 
            long numDirEntries);

    
    /**
     * Native method.
     * Get file attributes.
     *
     * @param nativeFileCtx     in the native context
     * @param path          The path to the file (null-terminated string), the path must always start with a \/ separator, but can
     *                      contain multiple \/ separators (redundant \/ separators are ignored).
     * @param attributes    A list of attributes to retrieve.
     * @param numAttributes The number of attributes to retrieve.
     * @param nativeMetaData          pointer on a container for the attributes in a key-value.
     * @param timeout           Optional timeout for the operation.
     *
     * @return an error code. 
     */
    private static final native int jniGetMeta(
            long nativeFileCtx, 
            String path, 
            String[] attributes, 
            long numAttributes, 
            long nativeMetaData, 
            int timeout); 
    
    
    /**
      * Checks whether the calling process can access the file path name.
      *
      * @param nativeFileCtx     in the native context
      * @param path     The path to the file (null-terminated string).
      * @param mode     TPREMOTEFILE_ACCESS_READ_OK checks for read permission
      *                   TPREMOTEFILE_ACCESS_WRITE_OK checks for write permission
      *                   TPREMOTEFILE_ACCESS_EXEC_OK checks for execute/search permission
      *                   TPREMOTEFILE_ACCESS_FILE_OK checks for existence of the file
      * @param timeout  Optional timeout for the operation.
      *
      * @return an error code. 
      */
     private static final native int jniAccess(
             long nativeFileCtx, 
             String path, 
             long mode, 
             int timeout);
     
    /**
      * Creates the directory specified by path.
      *
      * @param nativeFileCtx     in the native context
      * @param path     The path to the file (null-terminated string).
      * @param timeout  Optional timeout for the operation.
      *
      * @return an error code. 
      */
     private static final native int jniMakeDir(
             long nativeFileCtx, 
             String path, 
             int timeout);
     
    
    /**
     * Native method.
     * Open a directory for reading.
     *
     * @param nativeFileCtx     in the native context
     * @param path  The path of the directory to open, the path must always start with a \/ separator, but can
     *              contain multiple \/ separators (redundant \/ separators are ignored).
     * @param attributes    An array of strings identifying attributes that the caller would like to have
     *                      returned by the function.
     * @param numAttributes Number of valid items in the attribute array.
     * @param timeout               Optional timeout for the operation.
     *
     * @return an error code. 
     */
    private static final native int jniOpenDir(
            long nativeFileCtx, 
            String path, 
            String[] attributes, 
            long numAttributes, 
            int timeout);
    
    /**
     * Native method.
     * Retrieve entries from a directory previously opened by @c Open Directory functionality.
     *
     * @param nativeFileCtx     in the native context
     * @param direntries    pointer on directory entries allocated by the caller, maximum number of directoryEntries must be
     *                      at least maxNumDirEntries.
     * @param maxNumDirEntries      Maximum number of entries expected to be received in the directoryEntry array.
     * @param actualNumDirEntries   This is the actual number of directory entries returned.
     * @param timeout               Optional timeout for the operation.
     *
     * @return an error code. 
     */
    private static final native int jniReadDir(
            long nativeFileCtx, 
            long[] direntries, 
            long maxNumDirEntries, 
            long[] actualNumDirEntries, 
            int timeout);
    
    /**
      * Delete a directory specified by path.
      *
      * @param nativeFileCtx     in the native context
      * @param path     The path to the file (null-terminated string).
      * @param timeout  Optional timeout for the operation.
      *
      * @return an error code. 
      */
     private static final native int jniRemoveDir(
             long nativeFileCtx, 
             String path, 
             int timeout);
     
    /** Rename a file 
      * @param nativeFileCtx     in the native context
      * @param path path to file to rename
      * @param name new file path
      * @param timeout  Optional timeout for the operation.
      *
      * @return an error code. 
      */
     private static final native int jniRename(
             long nativeFileCtx, 
             String path, 
             String name, 
             long timeout);
    
    /**
      * Native method.
      * Set file attributes.
      *
      * @param nativeFileCtx     in the native context
      * @param path         The path to the file (null-terminated string), the path must always start with a \/ separator, but can
      *                     contain multiple \/ separators (redundant \/ separators are ignored).
      * @param nativeMetaData         pointer on the proprietary key-value.
      * @param timeout           Optional timeout for operation
      *
      * @return an error code. 
      */  
     private static final native int jniSetMeta(
             long nativeFileCtx, 
             String path, 
             long nativeMetaData, 
             int timeout); 
    
    /**
      * Get file attributes.
      *
      * @param nativeFileCtx     in the native context
      * @param path         The path to the file (null-terminated string), the path must always start with a \/ separator, but can
      *                     contain multiple \/ separators (redundant \/ separators are ignored).
      * @param nativeStat         pointer on stat structure.
      * @param timeout           Optional timeout for operation
      *
      * @return an error code. 
      */  
     private static final native int jniStat(
             long nativeFileCtx, 
             String path, 
             long nativeStat, 
             int timeout);   
     
    /**
      * Erase the file pathname from the filesystem
      *
      * @param nativeFileCtx     in the native context
      * @param path         The path to the file (null-terminated string), the path must always start with a \/ separator, but can
      *                     contain multiple \/ separators (redundant \/ separators are ignored).
      * @param timeout           Optional timeout for operation
      *
      * @return an error code. 
      */  
     private static final native int jniUnlink(
             long nativeFileCtx, 
             String path, 
             int timeout);    
}
