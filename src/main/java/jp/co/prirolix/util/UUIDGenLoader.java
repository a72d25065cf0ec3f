/*
 * Loads the adlnauuidgen native library from the static initializer; the empty loadLibrary only
 * forces that one-time initialization.
 */
package jp.co.prirolix.util;

/**
 *  @file libuuid&libcryptoの同時ロードを実現する用の専用ローダ
 *
 */
public class UUIDGenLoader {
    private static String LIB_NAME = "adlnauuidgen";

    static {
        //  libuuid&libccryptoをロード
        System.loadLibrary(LIB_NAME);
    }

    /**
     * libuuid&libccryptoをロード
     */
    public static void loadLibrary() {
    }
}
