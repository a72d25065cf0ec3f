/*
 * Loads the player's native libraries once, when the class is first initialized. The static block
 * loads each dependency through its own loader, then the two libraries named here, in the written
 * order.
 */
package jp.co.prirolix.dlna.dmp;

import jp.co.prirolix.util.AslLoader;
import jp.co.prirolix.util.CcmLoader;
import jp.co.prirolix.util.CommonLoader;
import jp.co.prirolix.util.DSinkLoader;
import jp.co.prirolix.util.FsLoader;
import jp.co.prirolix.util.SCryptoLoader;
import jp.co.prirolix.util.SSSLLoader;
import jp.co.prirolix.util.ScLoader;
import jp.co.prirolix.util.SdvAccLoader;
import jp.co.prirolix.util.SocketLoader;

class DmpAvLoader {

    private static String LIB_NAME = "adlnadmpav";
    private static String LIB_NAME_TELEPATHY = "TpAnyTimeJNI";

    static {
        AslLoader.loadLibrary();
        SCryptoLoader.loadLibrary();
        SSSLLoader.loadLibrary();
        FsLoader.loadLibrary();
        SdvAccLoader.loadLibrary();
        CcmLoader.loadLibrary();
        SocketLoader.loadLibrary();
        CommonLoader.loadLibrary();
        DSinkLoader.loadLibrary();
        ScLoader.loadLibrary();
        System.loadLibrary(LIB_NAME_TELEPATHY);
        System.loadLibrary(LIB_NAME);
    }

    /**
     * This method has no body; calling it forces the static block above to run on first use of the
     * class.
     */
    public static void loadLibrary() {
    }
}
