package jp.co.prirolix.security.dtcp;

/**
 * 認証タイムアウトを示す例外.
 * 
 */
public class AuthenticationTimeoutException extends AuthenticationException {
	/** 直列化ID. */
	private static final long serialVersionUID = -2636021325024892654L;

	/**
	 * コンストラクタ.
	 */
	public AuthenticationTimeoutException() {
		// Catch this before AuthenticationException; the parent type also matches it.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public AuthenticationTimeoutException(final String message) {
		super(message);
	}
}
