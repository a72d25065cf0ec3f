package jp.co.prirolix.security;

/**
 * CCM の機器接続制限数上限を超えて接続しようとした場合に送出される例外.
 * 
 */
public class CcmServiceLimitException extends ServiceLimitException {
	/**
	 * 直列化ID.
	 */
	private static final long serialVersionUID = 5552681778986851141L;

	/**
	 * コンストラクタ.
	 */
	public CcmServiceLimitException() {
		// Extends ServiceLimitException, so one catch of the base type also handles the CCM limit
		// case.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public CcmServiceLimitException(final String message) {
		super(message);
	}
}
