/*
 * Loads the native libraries once, when the class is first initialized. loadLibrary is an empty
 * hook whose only effect is to trigger that initialization.
 */
package jp.co.prirolix.security.rmsm;

import jp.co.prirolix.util.AslLoader;
import jp.co.prirolix.util.CommonLoader;
import jp.co.prirolix.util.DSinkLoader;
import jp.co.prirolix.util.RaLoader;

/**
 * ネイティブライブラリのロードを行うクラス. 初回参照時に一度だけライブラリのロードが行われる.
 * RmsmServiceを使用する際に必ず参照すること.
 *
 */
public class RmsmLoader {
	/**
	 * ライブラリファイル名.
	 */
	private static String LIB_NAME = "adlnarmsm";

	/**
	 * スタティックイニシャライザ.
	 */
	static {
		/* 依存ライブラリの読み込み */
		AslLoader.loadLibrary();
        // The dependency libraries are loaded first, in this order, ahead of the RMSM library
        // itself.
        CommonLoader.loadLibrary();
        DSinkLoader.loadLibrary();
        RaLoader.loadLibrary();

		/* RMSM */
		System.loadLibrary(LIB_NAME);
	}

	/**
	 * ロード処理フック.
	 */
	public static void loadLibrary() {
		/* do nothing */
	}
}
