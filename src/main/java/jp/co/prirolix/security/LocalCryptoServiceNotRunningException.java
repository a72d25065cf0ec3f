package jp.co.prirolix.security;

/**
 * LCS が実行されていない場合に送出される例外.
 * 
 */
public class LocalCryptoServiceNotRunningException extends
		ServiceNotRunningException {
	/**
	 * 直列化ID.
	 */
	private static final long serialVersionUID = 9214368283992763580L;

	/**
	 * コンストラクタ.
	 */
	public LocalCryptoServiceNotRunningException() {
		// Extends ServiceNotRunningException, so one catch of the base type also covers LCS not
		// running.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public LocalCryptoServiceNotRunningException(final String message) {
		super(message);
	}
}
