package jp.co.prirolix.security;

/**
 * 機器接続制限(CCM、LCS等)の上限を超えて接続しようとした場合に送出される例外の基底クラス.
 * 
 */
public class ServiceLimitException extends Exception {
	/** 直列化ID. */
	private static final long serialVersionUID = -7828706859588263051L;

	/**
	 * コンストラクタ.
	 */
	public ServiceLimitException() {
		// Base of the CCM, LCS and DTCP-IP limit exceptions; catching it handles all three.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public ServiceLimitException(final String message) {
		super(message);
	}
}
