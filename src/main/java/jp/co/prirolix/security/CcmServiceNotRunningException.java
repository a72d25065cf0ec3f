package jp.co.prirolix.security;

/**
 * CCM が実行されていない場合に送出される例外.
 * 
 */
public class CcmServiceNotRunningException extends
		ServiceNotRunningException {
	/**
	 * 直列化ID.
	 */
	private static final long serialVersionUID = 8106279229211639605L;

	/**
	 * コンストラクタ.
	 */
	public CcmServiceNotRunningException() {
		// Extends ServiceNotRunningException, so one catch of the base type also covers CCM not
		// running.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public CcmServiceNotRunningException(final String message) {
		super(message);
	}
}
