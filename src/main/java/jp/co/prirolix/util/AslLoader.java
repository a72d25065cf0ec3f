/*
 * Loads the adlnaasl native library once, on first use; the empty loadLibrary only triggers that.
 */
package jp.co.prirolix.util;

@SuppressWarnings("unused")
public class AslLoader
{
    private static String LIB_NAME = "adlnaasl";
    static {
        System.loadLibrary(LIB_NAME);
    }
    
    public static void loadLibrary() {
    }
}
