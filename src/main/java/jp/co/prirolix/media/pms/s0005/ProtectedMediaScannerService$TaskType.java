package jp.co.prirolix.media.pms.s0005;

/**
 * <p>タスクのタイプを表す。</p>
 */
enum ProtectedMediaScannerService$TaskType {
	/**
	 * スキャン処理を行う。
	 */
	TASK_TYPE_SCAN,
	
	/**
	 * 移動処理を行う。
	 */
	TASK_TYPE_MOVE,
	
	/**
	 * テンポラリフォルダをクリアするのみ。
	 */
	TASK_TYPE_CLR_TEMP;
}
