/*
 * Checked IOException subtype for file operations refused for lack of permission, created with no
 * message or a given message.
 */
package jp.co.prirolix.io;

import java.io.IOException;

/**
 * ファイル操作で発生するパーミッションに関するエラー
 *
 */
public class PermissionDeniedException extends IOException {
	private static final long serialVersionUID = -5169179168303311008L;

	/**
	 * コンストラクタ
	 */
	public PermissionDeniedException() {
		super();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param msg メッセージ
	 */
	public PermissionDeniedException(String msg) {
		super(msg);
	}
}
