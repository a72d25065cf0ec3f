package jp.co.prirolix.security;

/**
 * サービスが実行されていない場合に送出される例外の基底クラス.
 * 
 */
public class ServiceNotRunningException extends Exception {
	/** 直列化ID. */
	private static final long serialVersionUID = 946490378540969198L;

	/**
	 * コンストラクタ.
	 */
	public ServiceNotRunningException() {
		// Base of the CCM, LCS and DTCP-IP not-running exceptions; catching it handles all three.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public ServiceNotRunningException(final String message) {
		super(message);
	}
}
