/*
 * Fetches size and type information for a media URI through native code. The static block loads
 * the native library and runs native_init once when the class loads, before any confirm call can
 * run. Both confirm overloads reject null and pass a ConfirmatoryParameter to native_confirm.
 */
package jp.co.prirolix.dlna.net;

import java.net.SocketException;

import jp.co.prirolix.dlna.HttpProtocolException;
import jp.co.prirolix.util.CommonLoader;

public class ConfirmContent {
	static {
		CommonLoader.loadLibrary();
		native_init();
	}

	/**
	 * コンストラクタ。
	 */
	public ConfirmContent() {
	}

	public static ConfirmatoryResult confirm(String uri) throws HttpProtocolException, SocketException {
		if(null == uri){
			throw new IllegalArgumentException();
		}

		// Uses the defaults: UNKNOWN transfer mode, 5-second timeout, stream socket and no
		// headers.
		ConfirmatoryParameter param = new ConfirmatoryParameter(uri);
		return native_confirm(param);
	}

	public static ConfirmatoryResult confirm(ConfirmatoryParameter param) throws HttpProtocolException, SocketException {
		if(null == param){
			throw new IllegalArgumentException();
		}

		return native_confirm(param);
	}

	private static final native void native_init();

	/**
	 * 指定されたURIの確定情報を取得する。
	 * @param param 確定情報
	 * @return 結果
	 */
	private static native ConfirmatoryResult native_confirm(ConfirmatoryParameter param) throws HttpProtocolException, SocketException;
}
