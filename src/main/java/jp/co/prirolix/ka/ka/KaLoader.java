/*
 * Loads the adlnaka native library, after the libraries it depends on, in the order the static
 * block lists them.
 */
package jp.co.prirolix.ka.ka;

import jp.co.prirolix.util.AslLoader;
import jp.co.prirolix.util.DSinkLoader;
import jp.co.prirolix.util.SCryptoLoader;
import jp.co.prirolix.util.SecLoader;

/**
 * {AslLoader, SCryptoLoader, SecLoader, DSinkLoader}を実行後、adlnakaライブラリをロードするローダクラス
 */
public class KaLoader {
	// ライブラリ名
	private static String LIB_NAME = "adlnaka";

    /**
     * The empty body exists so that a call forces class initialization; the static block then runs
     * once, and later calls do nothing.
     */
    public static void loadLibrary() {}
    
	static {
        AslLoader.loadLibrary();
		SCryptoLoader.loadLibrary();
		SecLoader.loadLibrary();
		DSinkLoader.loadLibrary();
		System.loadLibrary(LIB_NAME);
	}
}
