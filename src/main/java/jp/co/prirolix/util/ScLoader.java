/*
 * Loads adlnasc after the Asl, SCrypto and Common loaders, once, on first use of the class.
 */
package jp.co.prirolix.util;

@SuppressWarnings("unused")
public class ScLoader
{
    private static String LIB_NAME = "adlnasc";
    static {
        AslLoader.loadLibrary();
        SCryptoLoader.loadLibrary();
        CommonLoader.loadLibrary();
        System.loadLibrary(LIB_NAME);
    }
    
    public static void loadLibrary() {
    }
}
