/*
 * Loads the adlnasqlite native library in the static initializer; calling the empty loadLibrary
 * makes that run once.
 */
package jp.co.prirolix.util;

/**
 * @file Sqliteのネイティブライブラリローダ
 *
 */
public class SqliteLoader {
    private static String LIB_NAME = "adlnasqlite";

    static {
        //  sqlite_and_sccryptoをロード
        System.loadLibrary(LIB_NAME);
    }

    /**
     * sqlite_and_sccryptoをロード
     */
    public static void loadLibrary() {
    }
}
