/*
 * Checked exception in the DTCP-IP family for a connection that would exceed the simultaneous
 * remote-access limit. Both constructors delegate to DtcpIpException, one of them with a detail
 * message.
 */
package jp.co.prirolix.security.dtcp;

/**
 * 同時リモートアクセス数上限を超えて接続しようとした場合に送出される例外.
 * 
 */
public class RemoteAccessLimitException extends DtcpIpException {
	/** 直列化ID. */
	private static final long serialVersionUID = 6560099484453869805L;

	/**
	 * コンストラクタ.
	 */
	public RemoteAccessLimitException() {
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public RemoteAccessLimitException(final String message) {
		super(message);
	}
}
