/*
 * Loads the ccm native library after the Asl, Sqlite and Fs loaders, all inside the class
 * initializer, which the JVM runs once; loadLibrary forces that and then only passes the flag to
 * Log.d.
 */
package jp.co.prirolix.util;

@SuppressWarnings("unused")
public class CcmLoader
{
    private static String TAG = "CcmLoader";
    private static String VERSION = "2";
    private static String LIB_NAME_SUFFIX = "_" + VERSION;
    /**
     * Version 2 gives ccm__alpha_2, which Android resolves to libccm__alpha_2.so, the LINKER_NAME
     * value.
     */
    private static String LIB_NAME = "ccm__alpha" + LIB_NAME_SUFFIX;
    private static String LINKER_NAME = "lib" + LIB_NAME + ".so";
    private static String PATH_NAME = "/system/lib/" + LINKER_NAME;
    
    private static boolean mSystemLibLoaded = false;

    static
    {
        AslLoader.loadLibrary();
        SqliteLoader.loadLibrary();
        FsLoader.loadLibrary();
        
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
