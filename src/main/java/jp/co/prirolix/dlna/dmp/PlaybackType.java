package jp.co.prirolix.dlna.dmp;

/**
 * Type of playback source.
 */
enum PlaybackType {
    Streaming,
    Local,
    Live,
}
