package jp.co.prirolix.security.dtcp;

/**
 * DTCP-IP 操作が呼ばれたが、実際に対応する機能がエンジン側で未サポートであるときに送出される例外.
 * 
 */
public class UnsupportedDtcpOperationException extends DtcpIpException {
	/** 直列化ID. */
	private static final long serialVersionUID = -3519854455735501325L;

	/**
	 * コンストラクタ.
	 */
	public UnsupportedDtcpOperationException() {
		// A checked DtcpIpException subtype, unlike UnsupportedOperationException, which is
		// unchecked.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public UnsupportedDtcpOperationException(final String message) {
		super(message);
	}
}
