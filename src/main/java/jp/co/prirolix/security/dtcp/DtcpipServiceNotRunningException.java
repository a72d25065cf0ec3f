package jp.co.prirolix.security.dtcp;

import jp.co.prirolix.security.ServiceNotRunningException;

/**
 * DTCP-IP Content Key Service / DTCP-IP Server が実行されていない場合に送出される例外.
 * 
 */
public class DtcpipServiceNotRunningException extends ServiceNotRunningException {
	/**
	 * 直列化ID.
	 */
	private static final long serialVersionUID = -1494325241877797097L;

	/**
	 * コンストラクタ.
	 */
	public DtcpipServiceNotRunningException() {
		// Extends ServiceNotRunningException, not DtcpIpException, so a catch of DtcpIpException
		// does not catch it.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public DtcpipServiceNotRunningException(final String message) {
		super(message);
	}
}
