package jp.co.prirolix.dlna.dmp;

/**
 * Media player states.
 */
enum State {
    /**
     * PLAYBACK_COMPLETE, END and ERROR are final for the listeners: later callbacks are ignored.
     */
    ERROR,
    IDLE,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED,
    PLAYBACK_COMPLETE,
    SEEKING_ON_STARTED,
    SEEKING_ON_PAUSED,
    RESTARTING_ON_STARTED,
    RESTARTING_ON_PAUSED,
    RESTARTING_ON_PREPARED,
    RESTARTING_ON_PREPARING,
    END,
}
