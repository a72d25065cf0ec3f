/*
 * Checked exception for a media format that is not supported; its constructors only forward to
 * Exception.
 */
package jp.co.prirolix.media;

/**
 * 未対応のデータ形式の場合に発生します.
 * 
 */
public class UnsupportedMediaException extends Exception {

	private static final long serialVersionUID = -3819885682581222616L;

	public UnsupportedMediaException() {
        super();
	}
	public UnsupportedMediaException(String message) {
        super(message);
	}
	public UnsupportedMediaException(String message, Throwable cause) {
        super(message, cause);
    }

}
