/*
 * Loads the adlnauuid native library once in its static initializer; loadLibrary is empty and only
 * triggers it.
 */
package jp.co.prirolix.util;

/**
 *  @file libuuidのロードを実現する用の専用ローダ
 *
 */
public class UUIDLoader {
    private static String LIB_NAME = "adlnauuid";

    static {
        //  libuuidをロード
        System.loadLibrary(LIB_NAME);
    }

    /**
     * libuuidをロード
     */
    public static void loadLibrary() {
    }
}
