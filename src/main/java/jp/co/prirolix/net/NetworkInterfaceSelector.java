/*
 * Finds the system network interface whose name equals the one reported by native code.
 */
package jp.co.prirolix.net;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import jp.co.prirolix.util.CommonLoader;
import jp.co.prirolix.util.Log;

public class NetworkInterfaceSelector {
    private static final String TAG = "NetworkInterfaceSelector";
    public static NetworkInterface selectNetworkInterface() throws SocketException {
        NetworkInterface ret = null;
        // A null name returns null without enumerating interfaces, and a name that matches no
        // interface also yields null, so callers must handle both.
        String niName = native_getNiName();
        
        if (niName != null) {
            for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
                    e.hasMoreElements();) {
                NetworkInterface ni = e.nextElement();
                if ( ni.getName().equals(niName) ) {
                    Log.d(TAG, "ni:" + niName);
                    ret = ni;
                    break;
                }
            }
        }
        
        return ret;
    }
    
    private static native String native_getNiName();

    private static final native void native_init();
    
    static {
        // The library must be loaded and native_init run before native_getNiName is usable; this
        // happens once at class initialization.
        CommonLoader.loadLibrary();
        native_init();
    }
}
