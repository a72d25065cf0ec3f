package jp.co.prirolix.security.dtcp;

/**
 * デバイス証明書エラーを示す例外.
 * 
 */
public class DeviceCertificateException extends DtcpIpException {
	/** 直列化ID. */
	private static final long serialVersionUID = -1920062556108951396L;

	/**
	 * コンストラクタ.
	 */
	public DeviceCertificateException() {
		// A DtcpIpException subtype, so a catch of DtcpIpException also handles certificate
		// errors.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public DeviceCertificateException(final String message) {
		super(message);
	}
}
