/*
 * Runs a subclass's doInBackground work through the shared LogUtilThreadPool, then stores the
 * returned int status in this task's single ResultEvent and passes that event to the callback, if
 * one was given. execute returns 0 in every case, once the pool has queued the task or has run it
 * inline.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.threadutil;

/**
 * ActionLogClientモジュールの非同期処理タスク実装
 * LogUtilThreadPoolを利用して実行します。
 */
public abstract class LogUtilAsyncTask implements Runnable {
	/**
	 * コールバック保持用変数
	 */
	protected final LogUtilCallback callback;

	/**
	 * イベント発行用変数
	 */
	protected final ResultEvent evt;

	/**
	 * コールバックを呼び出す
	 */
	private final void fireGetResult() {
		if (callback != null) {
			callback.onFinish(evt);
		}
	}

	/**
	 * コンストラクタ
	 * @param callback 非同期処理終了後に呼び出されるコールバック。
	 */
	public LogUtilAsyncTask(LogUtilCallback callback) {
		this.callback = callback;
		this.evt = new ResultEvent();
	}

	/**
	 * 非同期実行を開始する。
	 * 
	 * @return 実行ステータス
	 */
	public final int execute() {

		LogUtilThreadPool.getInstance().execute(this);
		return 0;
	}

	/**
	 * スレッドプールに渡して非同期にしたい処理を実装する。
	 * 
	 * @return 処理ステータス
	 */
	public abstract int doInBackground();

	@Override
	public final void run() {
		// The status is set before the callback fires, so onFinish sees this run's result; a null
		// callback only skips notification.
		int result = doInBackground();
		evt.setErrorStatus(result);
		fireGetResult();
	}
}
