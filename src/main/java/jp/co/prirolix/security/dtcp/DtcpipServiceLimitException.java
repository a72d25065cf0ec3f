package jp.co.prirolix.security.dtcp;

import jp.co.prirolix.security.ServiceLimitException;

/**
 * DTCP-IP Content Key Service / DTCP-IP Server の機器接続制限数上限を 超えて接続しようとした場合に送出される例外.
 * 
 */
public class DtcpipServiceLimitException extends ServiceLimitException {
	/**
	 * 直列化ID.
	 */
	private static final long serialVersionUID = -7426441913820345170L;

	/**
	 * コンストラクタ.
	 */
	public DtcpipServiceLimitException() {
		// Extends ServiceLimitException, not DtcpIpException, so a catch of DtcpIpException does
		// not catch it.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public DtcpipServiceLimitException(final String message) {
		super(message);
	}
}
