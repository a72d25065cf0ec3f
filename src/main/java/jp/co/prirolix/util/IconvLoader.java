/*
 * Loads the adlnaiconv native library once, on first use; loadLibrary only triggers that.
 */
package jp.co.prirolix.util;

@SuppressWarnings("unused")
public class IconvLoader
{
    private static String LIB_NAME = "adlnaiconv";
    static {
        System.loadLibrary(LIB_NAME);
    }
    
    public static void loadLibrary() {
    }
}
