/*
 * Loads adlnassl through SSLLoader, then adlnasssl, once, on first use.
 */
package jp.co.prirolix.util;

@SuppressWarnings("unused")
public class SSSLLoader
{
    private static String LIB_NAME = "adlnasssl";
    static {
        SSLLoader.loadLibrary();
        System.loadLibrary(LIB_NAME);
    }
    
    public static void loadLibrary() {
    }
}
