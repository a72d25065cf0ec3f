package jp.co.prirolix.security.dtcp;

/**
 * 配下に遠隔プレイバックされているネットワーク機器が存在する場合に発生する例外.
 * 
 */
public class NotAccessibleException extends DtcpIpException {
	/** 直列化ID. */
	private static final long serialVersionUID = -4758252185361824327L;

	/**
	 * コンストラクタ.
	 */
	public NotAccessibleException() {
		// A DtcpIpException subtype, so a catch of DtcpIpException also handles this case.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public NotAccessibleException(final String message) {
		super(message);
	}
}
