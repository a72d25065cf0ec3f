/*
 * Loads sdvideocontentwriter_3 with no other loaders run first, within the one-time class
 * initializer; loadLibrary triggers that and passes the flag to Log.d.
 */
package jp.co.prirolix.util;

@SuppressWarnings("unused")
public class SdvideoContentWriterLoader
{
    private static String TAG = "SdvCwLoader";
    private static String VERSION = "3";
    private static String LIB_NAME_SUFFIX = "_" + VERSION;
    /**
     * Version 3 gives sdvideocontentwriter_3, the file libsdvideocontentwriter_3.so.
     */
    private static String LIB_NAME = "sdvideocontentwriter" + LIB_NAME_SUFFIX;
    private static String LINKER_NAME = "lib" + LIB_NAME + ".so";
    private static String PATH_NAME = "/system/lib/" + LINKER_NAME;

    private static boolean mSystemLibLoaded = false;

    static {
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
