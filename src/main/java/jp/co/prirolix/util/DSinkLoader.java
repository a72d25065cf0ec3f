/*
 * Loads dsink__alpha_4 after five other loaders, Asl, Socket, Sec, DCommon and Common, in that
 * order, all within the one-time class initializer; loadLibrary triggers it and passes the flag to
 * Log.d.
 */
package jp.co.prirolix.util;

@SuppressWarnings("unused")
public class DSinkLoader
{
    private static String TAG = "DSinkLoader";
    private static String VERSION = "4";
    private static String LIB_NAME_SUFFIX = "_" + VERSION;
    /**
     * Version 4 gives dsink__alpha_4, so LINKER_NAME is libdsink__alpha_4.so.
     */
    private static String LIB_NAME = "dsink__alpha" + LIB_NAME_SUFFIX;
    private static String LINKER_NAME = "lib" + LIB_NAME + ".so";
    private static String PATH_NAME = "/system/lib/" + LINKER_NAME;

    private static boolean mSystemLibLoaded = false;

    static
    {
        AslLoader.loadLibrary();
        SocketLoader.loadLibrary();
        SecLoader.loadLibrary();
        DCommonLoader.loadLibrary();
        CommonLoader.loadLibrary();
        
        System.loadLibrary(LIB_NAME);
    }

    public static boolean isSystemLibLoaded()
    {
        return mSystemLibLoaded;
    }
    public static void loadLibrary()
    {
        Log.d(TAG, "system:" + mSystemLibLoaded);
    }
}
