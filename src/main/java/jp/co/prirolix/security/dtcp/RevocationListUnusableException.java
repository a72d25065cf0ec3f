/*
 * Checked DtcpIpException subtype signalling that the revocation-list check cannot be performed.
 * RemoteMediaServerManager.register declares it among the failures that native registration can
 * raise.
 */
package jp.co.prirolix.security.dtcp;

/**
 * 失効リストチェックが不能な場合に送出される例外.
 * 
 */
public class RevocationListUnusableException extends DtcpIpException {
	/** 直列化ID. */
	private static final long serialVersionUID = 7789008293485686419L;

	/**
	 * コンストラクタ.
	 */
	public RevocationListUnusableException() {
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public RevocationListUnusableException(final String message) {
		super(message);
	}
}
