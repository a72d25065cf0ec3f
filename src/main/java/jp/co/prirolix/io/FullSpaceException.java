/*
 * Checked IOException subtype for file operations that fail for lack of free space;
 * NativeKeyAccess.write rethrows it unchanged.
 */
package jp.co.prirolix.io;

import java.io.IOException;

/**
 * ファイル操作で発生する空き容量に関するエラー
 *
 */
public class FullSpaceException extends IOException {
	private static final long serialVersionUID = 6702488355015323871L;

	/**
	 * コンストラクタ
	 */
	public FullSpaceException() {
		super();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param msg メッセージ
	 */
	public FullSpaceException(String msg) {
		super(msg);
	}
}
