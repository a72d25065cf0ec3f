/*
 * Loads native libraries in a fixed order from the static initializer: AslSsl and SCrypto through
 * their loaders first, then the sec__alpha library. Calling loadLibrary is enough to trigger that
 * initialization once per class loader. The method itself only logs the current flag, which starts
 * as false.
 */
package jp.co.prirolix.util;

import android.util.Log;

/**
 * セキュアローダ
 * 
 */
public class SecLoader {
    private static String TAG = "SecLoader";

    private static String LIB_NAME = "sec__alpha";
    private static String LINKER_NAME = "lib" + LIB_NAME + ".so";
    private static String PATH_NAME = "/system/lib/" + LINKER_NAME;

    private static boolean mSystemLibLoaded = false;

    static {
        // AslSslを事前ロード
        AslLoader.loadLibrary();
        // SCryptoを事前ロード
        SCryptoLoader.loadLibrary();

        // リンカライブラリ (sec__alpha.so) を利用するためのライブラリ (libsec__alpha.so) のロード
        System.loadLibrary(LIB_NAME);
    }

    /**
     * リンカライブラリがシステムに存在するか否かを返す
     * @return true: システムにインストールされたライブラリをロードした場合
     */
    public static boolean isSystemLibLoaded() {
        return mSystemLibLoaded;
    }

    /**
     * アプリケーションのライブラリをロードする
     */
    public static void loadLibrary() {
        // ログ出力
        Log.d(TAG, "system:" + mSystemLibLoaded);
    }
}
