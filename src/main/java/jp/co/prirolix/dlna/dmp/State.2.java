package jp.co.prirolix.dlna.dmp;

/**
 * MediaPlayerStateManagerのステータスを表します.
 */
enum State {

    /** 処理中. */
	RUNNING,
	
	/** 終了. */
	STOP,
	
}
