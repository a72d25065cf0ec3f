package jp.co.prirolix.security;

/**
 * デバッガを検出した場合に送出される例外.
 * 
 */
public class DebuggerDetectedException extends Exception {
	/**
	 * 直列化ID.
	 */
	private static final long serialVersionUID = 6923202753213523061L;

	/**
	 * コンストラクタ.
	 */
	public DebuggerDetectedException() {
		// A checked exception directly under Exception, so callers must catch or declare it.
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param message
	 *            詳細メッセージ。後で getMessage メソッドで取り出すことができる.
	 */
	public DebuggerDetectedException(final String message) {
		super(message);
	}
}
