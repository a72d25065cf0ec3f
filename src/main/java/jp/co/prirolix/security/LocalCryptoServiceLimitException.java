package jp.co.prirolix.security;

/**
 * LCS の機器接続制限数上限を超えて接続しようとした場合に送出される例外.
 * 
 */
public class LocalCryptoServiceLimitException extends ServiceLimitException {
	/**
	 * 直列化ID.
	 */
	private static final long serialVersionUID = -7156171090594971333L;

	/**
	 * コンストラクタ.
	 */
	public LocalCryptoServiceLimitException() {
		// Extends ServiceLimitException, so one catch of the base type also handles the LCS limit
		// case.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public LocalCryptoServiceLimitException(final String message) {
		super(message);
	}
}
