/*
 * Checked DtcpIpException subtype for a connect request aimed at a server that has no
 * remote-access registration. It adds no state and offers only a no-argument constructor and a
 * message constructor.
 */
package jp.co.prirolix.security.dtcp;

/**
 * リモートアクセス登録されていないサーバに対してコネクト要求が来た場合に送出される例外.
 * 
 */
public class RemoteAccessUnregisteredException extends DtcpIpException {
	/** 直列化ID. */
	private static final long serialVersionUID = 1140535401431228595L;

	/**
	 * コンストラクタ.
	 */
	public RemoteAccessUnregisteredException() {
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public RemoteAccessUnregisteredException(final String message) {
		super(message);
	}
}
