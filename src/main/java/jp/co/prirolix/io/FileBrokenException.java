/*
 * Checked IOException subtype reporting that a file's contents are damaged, created with no
 * message or with a given one.
 */
package jp.co.prirolix.io;

import java.io.IOException;

/**
 * ファイル操作で発生するファイルが破壊されていることに関するエラー
 *
 */
public class FileBrokenException extends IOException {
	private static final long serialVersionUID = 5248466430719805741L;

	/**
	 * コンストラクタ
	 */
	public FileBrokenException() {
		super();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param msg メッセージ
	 */
	public FileBrokenException(String msg) {
		super(msg);
	}
}
