package jp.co.prirolix.dlna.dmp;

/**
 * Type of playback source.
 * 再生モードを表します.
 */
enum PlaybackType {
    /** ストリーミング再生. */
    Streaming,
    /** ダウンロード後のミドルウェア内のローカルサーバからの再生. */
    Local,
    /** ライブ再生. */
    Live,
}
