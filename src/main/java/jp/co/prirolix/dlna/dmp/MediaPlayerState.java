package jp.co.prirolix.dlna.dmp;

/**
 * 再生部の状態を表します.
 */
enum MediaPlayerState {
	/** 映像の準備中. */
	PREPARING,
	/** 映像の準備完了. */
	PREPARED,
	/** 再生中. */
	PLAY,
	/** 停止中. */
	STOP,
	/** 一時停止中. */
	PAUSE,
	/** Seek中. */
	SEEKING,
	/** Seek中に一時停止中. */
	PAUSE_SEEKING,
	/** RestartによるPlayer復活の再生中. */
	RESTARTING_PLAY,
	/** RestartによるPlayer復活の一時停止中. */
	RESTARTING_PAUSE,
	/** RestartによるPlayer復活の再生準備中. */
	RESTARTING_PREPARED,
	/** surface切り替えによるPlayer復活の再生中. */
	SURFACE_CHANGING_PLAY,
	/** surface切り替えによるPlayer復活の一時停止中. */
	SURFACE_CHANGING_PAUSE,
	/** surface切り替えによるPlayer復活の再生準備中. */
	SURFACE_CHANGING_PREPARED,
	/** プレイヤーエラー. */
	ERROR,

}
