package jp.co.prirolix.security.dtcp;

/**
 * SPM 共有シークレット・公開鍵交換エラーを示す例外.
 * 
 */
public class SecretParamException extends DtcpIpException {
	/** 直列化ID. */
	private static final long serialVersionUID = -2935813878378948780L;

	/**
	 * コンストラクタ.
	 */
	public SecretParamException() {
		// A DtcpIpException subtype, so a catch of DtcpIpException also handles SPM errors.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public SecretParamException(final String message) {
		super(message);
	}
}
