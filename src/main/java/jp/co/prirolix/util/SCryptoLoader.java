/*
 * Loads adlnacrypto through CryptoLoader, then adlnascrypto, once, on first use.
 */
package jp.co.prirolix.util;

@SuppressWarnings("unused")
public class SCryptoLoader
{
    private static String LIB_NAME = "adlnascrypto";
    static {
        CryptoLoader.loadLibrary();
        System.loadLibrary(LIB_NAME);
    }
    
    public static void loadLibrary() {
    }
}
