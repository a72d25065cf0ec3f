/*
 * Checked IOException subtype for file operations rejected because a size exceeds a limit, with an
 * optional detail message.
 */
package jp.co.prirolix.io;

import java.io.IOException;

/**
 * ファイル操作で発生する容量超過エラー
 *
 */
public class SizeTooLargeException extends IOException {
	private static final long serialVersionUID = -7438613940411130318L;

	/**
	 * コンストラクタ
	 */
	public SizeTooLargeException() {
		super();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param msg メッセージ
	 */
	public SizeTooLargeException(String msg) {
		super(msg);
	}
}
