/*
 * Wraps a native remote file manager handle. `create` passes the app's native pointer and the
 * capability bits to the native constructor, wraps the returned handle in a new instance and
 * stores the app on it. The other methods forward `nativePtr`, usually with the device id's bytes,
 * to a native call and return its int code. A null required argument returns 2 before any native
 * call; `isP2PSetupValid` returns false instead. Files, readers, contexts and shells in this
 * package are created from a manager's handle, so a successful `create` comes first.
 */
package com.draratro.telepathy.remotefile;

import com.draratro.telepathy.common.core.TpApp;
import com.draratro.telepathy.common.core.TpError;
import com.draratro.telepathy.common.core.TpID;

public class TpRemoteFileManager implements TpError {

    /**
    * Application context the manager was created in.
    */
    TpApp app;
    
    private static final native int jniCancel(
            long remoteFileManager);

    private static final native int jniConnect(
            long remoteFileManager, 
            byte[] remoteDeviceId, 
            int timeoutInMilliSec);

    private static final native int jniConnect(
            long remoteFileManager, 
            byte[] remoteDeviceId, 
            String proto, 
            int timeoutInMilliSec);

    private static final native int jniCreate(
            long[] remoteFileManager, 
            long app, 
            int capabilities);

    private static final native int jniDisconnect(
            long remoteFileManager, 
            byte[] remoteDeviceId, 
            String proto);

    private static final native int jniFree(
            long remoteFileManager);

    private static final native int jniGetCryptoType(
            long remoteFileManager);

    private static final native int jniGetP2PResolvedAddr(
            long remoteFileManager, 
            byte[] remoteDeviceId, 
            String proto, 
            String[] shortestIPv4Addr, 
            int[] shortestIPv4Port, 
            int[] shortestIPv4Type);

    private static final native int jniGetP2PResolvedAddr(
            long remoteFileManager, 
            byte[] remoteDeviceId, 
            String[] shortestIPv4Addr, 
            int[] shortestIPv4Port, 
            int[] shortestIPv4Type);

    private static final native int jniGetP2PResolvedType(
            long remoteFileManager, 
            byte[] remoteDeviceId, 
            String proto, 
            int[] networkType);

    private static final native int jniGetP2PResolvedType(
            long remoteFileManager, 
            byte[] remoteDeviceId, 
            int[] networkType);

    private static final native boolean jniIsP2PSetupValid(
            long remoteFileManager, 
            byte[] remoteDeviceId, 
            String proto);
    
    
    
    public int cancel() {
        return jniCancel(nativePtr);
    }
    
    
    
    /**
     * Only the device id is required here; no protocol is passed to the native side.
     */
    public int connect(final TpID remoteDeviceId, final int timeout) {
        if (remoteDeviceId == null) {
            return 2;
        }
        
        return jniConnect(nativePtr, remoteDeviceId.getVal(), timeout);
    }

    

    /**
     * Unlike `disconnect` and `isP2PSetupValid`, this overload rejects a null proto with 2.
     */
    public int connect(final TpID remoteDeviceId, final String proto, final int timeout) {
        if (remoteDeviceId == null || proto == null) {
            return 2;
        }
            
        return jniConnect(nativePtr, remoteDeviceId.getVal(), proto, timeout);
    }

    
    /**
     * Delegates with a null proto, so a null id still returns 2 through the other overload.
     */
    public int disconnect(final TpID remoteDeviceId) {
        return disconnect(remoteDeviceId, null);
    }
    
    
    
    /**
     * Only the id is checked; proto may be null and is passed on as is.
     */
    public int disconnect(final TpID remoteDeviceId, final String proto) {
        if (remoteDeviceId == null) {
            return 2;
        }
            
        return jniDisconnect(nativePtr, remoteDeviceId.getVal(), proto);
    }
    
    
    public int free() {
        return jniFree(nativePtr);
    }

    
    public int getCryptoType() {
        return jniGetCryptoType(nativePtr);
    }

    
    /**
     * The three arrays are only checked for null, not for length, before they reach the native
     * call.
     */
    public int getP2PResolvedAddr(final TpID remoteDeviceId, final String [] shortestIPv4Addr, 
            final int[] shortestIPv4Port, final int[] shortestIPv4NetworkType) {
        
        if (remoteDeviceId == null || shortestIPv4Addr == null || shortestIPv4Port == null || shortestIPv4NetworkType == null) {
                return 2;
        }

        return jniGetP2PResolvedAddr(nativePtr, remoteDeviceId.getVal(), shortestIPv4Addr, 
                shortestIPv4Port, shortestIPv4NetworkType);
    }

    
    /**
     * Same as the overload above, except that proto is required here and passed through.
     */
    public int getP2PResolvedAddr(final TpID remoteDeviceId, final String proto,
            final String [] shortestIPv4Addr, final int[] shortestIPv4Port, final int[] shortestIPv4NetworkType) {
        
        if (remoteDeviceId == null || proto == null || shortestIPv4Addr == null || 
                shortestIPv4Port == null || shortestIPv4NetworkType == null) {
                return 2;
        }

        return jniGetP2PResolvedAddr(nativePtr, remoteDeviceId.getVal(), proto, shortestIPv4Addr, 
                shortestIPv4Port, shortestIPv4NetworkType);
    }

    
    /**
     * The `networkTypes` array goes to the native call unchanged; its length is not checked here.
     */
    public int getP2PResolvedType(final TpID remoteDeviceId, final int[] networkTypes) {
        if (remoteDeviceId == null || networkTypes == null) {
            return 2;
        }
            
        return jniGetP2PResolvedType(nativePtr, remoteDeviceId.getVal(), networkTypes);
    }

    
    
    public int getP2PResolvedType(final TpID remoteDeviceId, final String proto,
            final int[] networkTypes) {
        if (remoteDeviceId == null || proto == null || networkTypes == null) {
            return 2;
        }
            
            
        return jniGetP2PResolvedType(nativePtr, remoteDeviceId.getVal(), proto, networkTypes);
    }

    
      
    /**
     * Delegates with a null proto, which the two-argument form accepts.
     */
    public boolean isP2PSetupValid(final TpID remoteDeviceId) {
        return isP2PSetupValid(remoteDeviceId, null);
    }
    
    

    /**
     * Returns false for a null id because the result is boolean, so false can mean either bad
     * input or a native answer of false.
     */
    public boolean isP2PSetupValid(final TpID remoteDeviceId, final String proto) {
        if (remoteDeviceId == null) {
            return false;
        }
         
        return jniIsP2PSetupValid(nativePtr, remoteDeviceId.getVal(), proto);
    }
    

    
    
    /**
     * Handle returned by the native create; nothing in this class changes it after construction.
     */
    private long nativePtr;
    
   
    /**
     * Private, so instances come only from `create` and hold a handle whose native create returned
     * 0.
     */
    private TpRemoteFileManager(long nativePtr){
        this.nativePtr = nativePtr;
    }

    /**
     * Other types in this package call this in their `create` methods to bind a file, reader,
     * context or shell to this manager.
     */
    public long getNativePtr() {
        return nativePtr;
    }
   
    /** 
     * Create a new file manager. 
     *  
     * @param fileManager New file manager created.
     * @param app   Application context.
     * @param capabilities remote file capabilities.
     *  
     *
     * @return an error code.
     */
    public static int create(TpRemoteFileManager[] fileManager, TpApp app, int capabilities) {
        
    // A null out-array or app returns 2 without touching native code.
    if (fileManager == null || app == null) {
        return 2;
    }
    
    // One-slot array through which the native create hands back the new handle.
    long[] nativePtrs = new long[1];
    int error = jniCreate(nativePtrs, app.getNativePtr(), capabilities);
    // On a nonzero code, `fileManager[0]` is left as the caller passed it.
    if (error != 0) {
        return error;
    }
    fileManager[0] = new TpRemoteFileManager(nativePtrs[0]);
    // `TpRemoteFileShell.create` copies this field, and `addListener` passes the app's native
    // pointer to the native side.
    fileManager[0].app = app;
    return error;
}

    
   

}
