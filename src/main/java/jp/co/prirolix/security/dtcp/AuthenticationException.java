package jp.co.prirolix.security.dtcp;

/**
 * DTCP-IP 認証エラーを示す例外.
 * 
 */
public class AuthenticationException extends DtcpIpException {
	/** 直列化ID. */
	private static final long serialVersionUID = 5103391182530252941L;

	/**
	 * コンストラクタ.
	 */
	public AuthenticationException() {
		// Parent of AuthenticationTimeoutException, so catching this type also catches timeouts.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public AuthenticationException(final String message) {
		super(message);
	}
}
