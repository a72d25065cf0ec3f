package com.draratro.csx.enclave.client.util.actionlog.tvsideview.threadutil;

/**
 * 非同期処理の結果を通知するイベントクラス
 */
public class ResultEvent {
	/**
	 * エラーステータス
	 */
	private int err;

	/**
	 * エラーステータスを設定する。
	 * @param status エラーステータス
	 */
	public void setErrorStatus(int status) {
		this.err = status;
	}

	/**
	 * エラーステータスを取得する。
	 * @return エラーステータス
	 */
	public int getErrorStatus() {
		// Returns 0 until setErrorStatus is called.
		return this.err;
	}
}
