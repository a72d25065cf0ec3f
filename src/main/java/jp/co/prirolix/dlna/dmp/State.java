package jp.co.prirolix.dlna.dmp;

/**
 * Media player states.
 * プレイヤーの状態を表します。
 */
enum State {
    /**
     * エラー発生時の状態です。
     * PLAYBACK_COMPLETE, END and ERROR are final for the listeners: later callbacks are ignored.
     */
    ERROR,
    /**
     * 解放された場合や生成時のアイドル状態です。
     */
    IDLE,
    INITIALIZED,
    /**
     * 再生の準備中の状態です。
     */
    PREPARING,
    /**
     * 再生する準備ができている状態です。コンテンツがセットされ、再生準備が完了したときに遷移します。
     */
    PREPARED,
    /**
     * 再生を開始した状態です。
     */
    STARTED,
    /**
     * 再生が一時停止している状態です。
     */
    PAUSED,
    STOPPED,
    PLAYBACK_COMPLETE,
    /**
     * 再生中のシークが動作中の状態です。
     */
    SEEKING_ON_STARTED,
    /**
     * 一時停止中のシークが動作中の状態です。
     */
    SEEKING_ON_PAUSED,
    /**
     * プレイヤー再起動時の状態(再起動前: STARTED)です。
     */
    RESTARTING_ON_STARTED,
    /**
     * プレイヤー再起動時の状態(再起動前: PAUSED)です。
     */
    RESTARTING_ON_PAUSED,
    /**
     * プレイヤー再起動時の状態(再起動前: PREPARED)です。
     */
    RESTARTING_ON_PREPARED,
    RESTARTING_ON_PREPARING,
    END,

    /*
     * MediaPlayerStateManagerのステータスを表します.
     */
    /** 処理中. */
    RUNNING,
    /** 終了. */
    STOP,
}
