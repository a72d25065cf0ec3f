package com.draratro.telepathy.remotefile;

/**
 * The no-argument constructor allocates a native stat for TpRemoteFileContext.stat to fill. The
 * long constructor wraps an existing handle, such as one from TpRemoteFileDirEntry.getStat.
 */
public class TpRemoteFileStat {


   /**
    * native part method to delete this file stat handler
    */
    private static final native void jniDelete(
            long remoteFileStat);

    
    /**
     * native part method to get the mode from this file stat handler
     * 
     * @param remoteFileStat        this file stat handler
     * 
     * @return mode value
     */
    private static final native long jniGetMode(
            long remoteFileStat);

    
    /**
     * native part method to get the the last file modification time from this file stat handler
     * 
     * @param remoteFileStat        this file stat handler
     * 
     * @return modify time value
     */
    private static final native long jniGetModifiedTime(
            long remoteFileStat);

    
    /**
     * native part method to get the size from this file stat handler
     * 
     * @param remoteFileStat        this file stat handler
     * 
     * @return size value
     */
    private static final native long jniGetSize(
            long remoteFileStat);
    
    private static final native long jniConstructor();

    private long nativePtr;
    
    /**
     * Rebuild TpRemoteFileStat wrapper from external native.
     */
    public TpRemoteFileStat(final long nativePtr) {
        this.nativePtr = nativePtr;
    }
    
    public TpRemoteFileStat() {
        nativePtr = jniConstructor();
    }

    /**
     * nativePtr is kept after this call, so getters called later pass the released handle. Call
     * delete once.
     */
    public void delete() {
        jniDelete(nativePtr);
    }

    /**
     * Test for a directory with (getMode() & TPREMOTEFILE_S_IFDIR) != 0.
     */
    public long getMode() {
        return jniGetMode(nativePtr);
    }
    
    public long getModifiedTime() {
        return jniGetModifiedTime(nativePtr);
    }
    
    public long getNativePtr() {
        return nativePtr;
    }
    
    public long getSize() {
        return jniGetSize(nativePtr);
    }
}
