package jp.co.prirolix.security.rmsm;

/**
 * リモートアクセス非対応エンジン使用時に送出される例外.
 */
public class UnsupportedRemoteAccessException extends Exception {
	/** 直列化ID. */
	private static final long serialVersionUID = 401931218706563493L;

	/**
	 * コンストラクタ.
	 */
	public UnsupportedRemoteAccessException() {
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public UnsupportedRemoteAccessException(final String message) {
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
	public UnsupportedRemoteAccessException(final String message,
			final Throwable cause) {
		super(message, cause);
	}
}
