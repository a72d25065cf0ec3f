package com.draratro.csx.enclave.client.util.actionlog.tvsideview.threadutil;

/**
 * ActionLogのコールバックインターフェイス
 */
public interface LogUtilCallback {
	/**
	 * 非同期タスクの終了を通知する。
	 * 
	 * @param event
	 *            処理結果情報
	 */
	void onFinish(ResultEvent event);
}
