/*
 * Loads dcommon__alpha after the Asl and Sec loaders, inside the class initializer that the JVM
 * runs once; loadLibrary triggers it and then passes the flag, which starts false, to Log.d.
 */
package jp.co.prirolix.util;

@SuppressWarnings("unused")
public class DCommonLoader
{
    private static String TAG = "DCommonLoader";
    /**
     * No version suffix is added here, so the file is libdcommon__alpha.so.
     */
    private static String LIB_NAME = "dcommon__alpha";
    private static String LINKER_NAME = "lib" + LIB_NAME + ".so";
    private static String PATH_NAME = "/system/lib/" + LINKER_NAME;

    private static boolean mSystemLibLoaded = false;
    
    static
    {
        AslLoader.loadLibrary();
        SecLoader.loadLibrary();
        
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
