/*
 * Passes a string and a fixed buffer size to a routine in the native "ttgroup" library and returns
 * the string array it produces. The library is loaded once when the class initialises, and callers
 * share one instance that is created lazily.
 */
package com.draratro.tvsideview.ttgroup;

public class TtGroupWrapper {
    
    /**
     * Passed as bufSize on every native call; callers of getTitleGroups cannot change it.
     */
    public static final int BUFFER_SIZE = 1024;
    
    //**********************************************************************
    // native method
    //**********************************************************************
    private native String[] TGTitleGroupExec(String origBuf, int bufSize);

    static {
        try {
            System.loadLibrary("ttgroup");
        } catch (UnsatisfiedLinkError e) {
            // ロード失敗は Dalvik 上でのみ例外として扱う
            String vmName = java.lang.System.getProperty("java.vm.name");
            if ("Dalvik".equals(vmName)) {
                // Rethrowing here makes class initialisation fail. On other VMs the class still
                // loads, and a later native call throws UnsatisfiedLinkError instead.
                throw e;
            }
        }

    }

    public static TtGroupWrapper instance = null;

    /**
     * Synchronized, so two threads making the first call together end up with the same instance.
     */
    public synchronized static TtGroupWrapper getInstance() {
        if (instance == null) {
            instance = new TtGroupWrapper();
        }

        return instance;
    }

    public String[] getTitleGroups(String origBuf) {
        return TGTitleGroupExec(origBuf, BUFFER_SIZE);
    }
    
}
