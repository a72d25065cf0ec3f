/*
 * Loads the adlnacrypto native library once, on first use; loadLibrary only triggers that.
 */
package jp.co.prirolix.util;

@SuppressWarnings("unused")
public class CryptoLoader
{
    private static String LIB_NAME = "adlnacrypto";
    static {
        System.loadLibrary(LIB_NAME);
    }
    
    public static void loadLibrary() {
    }
}
