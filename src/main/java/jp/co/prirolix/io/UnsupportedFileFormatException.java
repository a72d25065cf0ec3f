/*
 * Checked IOException subtype for file operations on a file whose format is not supported, created
 * with or without a message.
 */
package jp.co.prirolix.io;

import java.io.IOException;

/**
 * ファイル操作で発生する未サポートファイルフォーマットのエラー
 *
 */
public class UnsupportedFileFormatException extends IOException {
	private static final long serialVersionUID = 8566694065993879707L;

	/**
	 * コンストラクタ
	 */
	public UnsupportedFileFormatException() {
		super();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param msg メッセージ
	 */
	public UnsupportedFileFormatException(String msg) {
		super(msg);
	}
}
