/*
 * Loads adlnasocket after AslSsl; calling the empty loadLibrary triggers this once.
 */
package jp.co.prirolix.util;

public class SocketLoader {
	private static String LIB_NAME = "adlnasocket";
	static {
        // AslSslを事前ロード
        AslLoader.loadLibrary();

		System.loadLibrary(LIB_NAME);
	}
	public static void loadLibrary() {
	}
}
