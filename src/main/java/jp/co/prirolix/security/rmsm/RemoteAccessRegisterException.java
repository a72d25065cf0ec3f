package jp.co.prirolix.security.rmsm;

/**
 * リモートアクセス登録/解除に失敗した場合に送出される例外.
 */
public class RemoteAccessRegisterException extends Exception {
	/** 直列化ID. */
	private static final long serialVersionUID = 401931218706563493L;

	/**
	 * コンストラクタ.
	 */
	public RemoteAccessRegisterException() {
		// Checked and under Exception; RemoteMediaServerManager throws it for a null UDN, a null
		// virtual IP or an unknown access type.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public RemoteAccessRegisterException(final String message) {
		super(message);
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 * @param cause
	 *            原因(後で getCause メソッドで取り出すことができる)
	 */
	public RemoteAccessRegisterException(final String message,
			final Throwable cause) {
		// Keeps the underlying failure so getCause can report it.
		super(message, cause);
	}
}
