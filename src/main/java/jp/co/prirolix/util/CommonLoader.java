/*
 * Runs six other loaders in a fixed order and then loads adlnacommon, so each dependency is in
 * memory first; loadLibrary only triggers this, once.
 */
package jp.co.prirolix.util;

@SuppressWarnings("unused")
public class CommonLoader
{
    private static String LIB_NAME = "adlnacommon";
    
    static {
        AslLoader.loadLibrary();
        CharsetConvLoader.loadLibrary();
        UUIDGenLoader.loadLibrary();
        SocketLoader.loadLibrary();
        CcmLoader.loadLibrary();
        FsLoader.loadLibrary();
        System.loadLibrary(LIB_NAME);
    }

    public static void loadLibrary() {
    }
}
