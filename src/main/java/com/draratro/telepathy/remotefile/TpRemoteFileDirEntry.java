package com.draratro.telepathy.remotefile;

import com.draratro.telepathy.common.core.TpKeyValueContainer;

/**
 * Directory Entry.  
 */
public class TpRemoteFileDirEntry implements TpRemoteFileType {
    

    /**
     * Each accessor queries the entry's native handle, as handed out by
     * TpRemoteFileContext.readDir.
     */
    private static final native long jniGetMeta(
            long direntry);

    private static final native String jniGetName(
            long direntry);

    private static final native long jniGetStat(
            long direntry);


    // Pointer to the native directory entry.
    private long nativePtr;
    
    
    /**
      * Constructor.
      */  
    public TpRemoteFileDirEntry(long nativePtr) {
            this.nativePtr = nativePtr;
    }
    
    
    /** 
     * Get proprietary file attributes of this entry.
     * 
     * @return the entry's meta data.
     */
    public TpKeyValueContainer getMeta() {
        // Every call wraps the native handle in a new container; nothing is cached.
        return new TpKeyValueContainer(jniGetMeta(nativePtr));
    }


    
    /** 
     * @return Name of the file.
     */
    public String getName() {
        return jniGetName(nativePtr);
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
     * @return File stats (size, mode, modified time)
     */
    public TpRemoteFileStat getStat() {
        // Every call builds a new wrapper around the native stat handle.
        return new TpRemoteFileStat(jniGetStat(nativePtr));
    }

};
