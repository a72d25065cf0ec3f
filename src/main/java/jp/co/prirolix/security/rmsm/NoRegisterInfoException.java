package jp.co.prirolix.security.rmsm;

/**
 * リモートアクセス登録情報がない場合に送出される例外.
 */
public class NoRegisterInfoException extends Exception {
	/** 直列化ID. */
	private static final long serialVersionUID = 401931218706563493L;

	/**
	 * コンストラクタ.
	 */
	public NoRegisterInfoException() {
		// Checked and directly under Exception, so a catch of DtcpIpException does not catch it.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public NoRegisterInfoException(final String message) {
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
	public NoRegisterInfoException(final String message, final Throwable cause) {
		// Keeps the underlying failure so getCause can report it.
		super(message, cause);
	}
}
