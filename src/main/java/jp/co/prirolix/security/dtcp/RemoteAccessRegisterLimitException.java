/*
 * Checked DtcpIpException subtype for a registration that would exceed the remote-access
 * registration limit. RemoteMediaServerManager.register declares it, and it passes through from
 * native registration unchanged.
 */
package jp.co.prirolix.security.dtcp;

/**
 * リモートアクセス登録数上限を超えて登録しようとした場合に送出される例外.
 * 
 */
public class RemoteAccessRegisterLimitException extends DtcpIpException {
	/** 直列化ID. */
	private static final long serialVersionUID = 910748554814203719L;

	/**
	 * コンストラクタ.
	 */
	public RemoteAccessRegisterLimitException() {
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public RemoteAccessRegisterLimitException(final String message) {
		super(message);
	}
}
