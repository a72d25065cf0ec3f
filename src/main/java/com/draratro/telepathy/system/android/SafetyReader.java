/*
 * Reads one line at a time, one character per call, with a length cap; subclasses decide how
 * characters are fetched and which characters end a line.
 */
package com.draratro.telepathy.system.android;

import java.io.IOException;

/*!
 * 安全にファイルクローズのできる読み込みクラス
 */
public abstract class SafetyReader {
	public abstract boolean isReturnCode(char ch); // 終端コードの判定を行う
	public abstract int read_() throws IOException;                // 一文字読み込み

	/*!
	 * 安全に１行を読み込む
	 * @param maxlength読み込み文字列の長さ
	 * @return 読み込んだ文字列（終端コードは除去される）
	 */
	public String readLine(int maxlength)throws IOException {
		StringBuffer sb = new StringBuffer();
		while (true) {
			int code = this.read_();
			if (code == -1) { //ファイル終端
				break;
			}

			char ch = (char) code;
			if (this.isReturnCode(ch)) {
				return sb.toString();
			}
			// Example: with maxlength 3, "abc\n" returns "abc", while "abcd\n" throws on the
			// fourth character.
			if (sb.length() >= maxlength) {
				throw new IOException("input too long");
			}
			sb.append(ch);
		}
		// Text left at end of file is returned without a terminator; if nothing was read, null
		// signals the end to callers.
		if (sb.length() >= 1) {
			return sb.toString();
		}
		return null;
	}

	
}
