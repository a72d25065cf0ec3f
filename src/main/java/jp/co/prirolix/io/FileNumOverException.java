/*
 * Checked IOException subtype for file operations that hit a limit on the number of files, with an
 * optional message.
 */
package jp.co.prirolix.io;

import java.io.IOException;

/**
 * ファイル操作で発生するファイル数上限に関するエラー
 *
 */
public class FileNumOverException extends IOException {
	private static final long serialVersionUID = 8222325067362247627L;

	/**
	 * コンストラクタ
	 */
	public FileNumOverException() {
		super();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param msg メッセージ
	 */
	public FileNumOverException(String msg) {
		super(msg);
	}
}
