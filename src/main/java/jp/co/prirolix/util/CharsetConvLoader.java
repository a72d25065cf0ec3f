/*
 * Loads the adlnacharsetconv native library once, on first use; loadLibrary only triggers that.
 */
package jp.co.prirolix.util;

@SuppressWarnings("unused")
public class CharsetConvLoader
{
    private static String LIB_NAME = "adlnacharsetconv";
    static {
        System.loadLibrary(LIB_NAME);
    }
    
    public static void loadLibrary() {
    }
}
