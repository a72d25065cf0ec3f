package jp.co.prirolix.security.dtcp;

/**
 * DTCP-IP (DTCP_Management、Content_Key_Service、Server双方) から送出される エラーの基本クラス.
 * 
 */
public class DtcpIpException extends Exception {
	/** 直列化ID. */
	private static final long serialVersionUID = -1714007272834289688L;

	/**
	 * コンストラクタ.
	 */
	public DtcpIpException() {
		// Base of the DTCP-IP exceptions in this package except the service limit and not-running
		// ones.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public DtcpIpException(final String message) {
		super(message);
	}
}
