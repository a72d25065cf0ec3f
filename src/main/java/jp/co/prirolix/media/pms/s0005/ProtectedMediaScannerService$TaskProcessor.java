package jp.co.prirolix.media.pms.s0005;

import jp.co.prirolix.media.pms.PmsTask;

/**
 * <p>MoveAllTask、ScanAllTask、ClearTemporaryFilesTask を統括的に扱うためのインターフェイス</p>
 */
interface ProtectedMediaScannerService$TaskProcessor {
	
	/**
	 * <p>タスクの初期化を行う。</p>
	 */
	void init();
	
	/**
	 * <p>タスクの本処理を開始する。</p>
	 */
	void start();
	
	/**
	 * <p>本処理が終了した後の後始末を行う。</p>
	 */
	void fin();
	
	/**
	 * <p>start 以降の本処理を停止する。</p>
	 */
	void interrupt();
	
	/**
	 * <p>起動された task の終了時のステータスを返す。</p>
	 */
	int getResult();
	
	/**
	 * <p>start 以降、fin() までの間に利用する {@link PmsTask} を返す。</p>
	 */
	PmsTask getTask();
}
