/*
 * Loads adlnara after the UUID, Asl and Common loaders, once, on first use of the class.
 */
package jp.co.prirolix.util;

@SuppressWarnings("unused")
public class RaLoader
{
    private static String LIB_NAME = "adlnara";
    static {
        UUIDLoader.loadLibrary();
        AslLoader.loadLibrary();
        CommonLoader.loadLibrary();
        System.loadLibrary(LIB_NAME);
    }
    
    public static void loadLibrary() {
    }
}
