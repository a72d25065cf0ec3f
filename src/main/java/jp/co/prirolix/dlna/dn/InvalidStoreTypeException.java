package jp.co.prirolix.dlna.dn;

/**
 * ダウンロード情報が入力されるメソッドで保存先に不正な指定がされた場合に使用される例外.
 * 
 *
 */
public class InvalidStoreTypeException extends DownloadIllegalArgumentException {

	/** Serial Version UID.*/
	private static final long serialVersionUID = -4543068002816114161L;

	/**
	 * コンストラクタ.
	 * @param message 詳細メッセージ
	 */
	public InvalidStoreTypeException(String message) {
		// Code that catches DownloadIllegalArgumentException also catches this type.
		super(message);
	}

	/**
	 * コンストラクタ.
	 * @param message 詳細メッセージ
	 * @param cause Throwable
	 */
	public InvalidStoreTypeException(String message, Throwable cause) {
		super(message, cause);
	}

}
