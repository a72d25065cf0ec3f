package com.sonyericsson.video.player.service;

/**
 * Broadcast actions and extras describing the playback state.
 */
public class PlaybackStateIntents {

    /**
     * Broadcast action: Sent when the player is ready.
     */
    public static final String ACTION_PLAYBACK_READY = "com.sonyericsson.video.service.playbackstate.action.PLAYBACK_READY";

    /**
     * Broadcast action: Sent when playback has been started.
     */
    public static final String ACTION_PLAYBACK_STARTED = "com.sonyericsson.video.service.playbackstate.action.PLAYBACK_STARTED";

    /**
     * Broadcast action: Sent when playback has been paused.
     */
    public static final String ACTION_PLAYBACK_PAUSED = "com.sonyericsson.video.service.playbackstate.action.PLAYBACK_PAUSED";

    /**
     * Broadcast action: Sent when an error has occurred.
     */
    public static final String ACTION_PLAYBACK_ERROR = "com.sonyericsson.video.service.playbackstate.action.PLAYBACK_ERROR";

    /**
     * Broadcast action: Sent to report playback progress.
     */
    public static final String ACTION_PLAYBACK_PROGRESS = "com.sonyericsson.video.service.playbackstate.action.PLAYBACK_PROGRESS";

    /**
     * Broadcast action: Sent when buffering has started or stopped.
     */
    public static final String ACTION_PLAYBACK_BUFFERING = "com.sonyericsson.video.service.playbackstate.action.PLAYBACK_BUFFERING";

    /**
     * Broadcast action: Sent when seeking has started.
     */
    public static final String ACTION_PLAYBACK_SEEKING = "com.sonyericsson.video.service.playbackstate.action.PLAYBACK_SEEKING";

    /**
     * The title of the media.
     */
    public static final String EXTRA_TITLE = "com.sonyericsson.video.service.playbackstate.extra.TITLE";

    /**
     * The duration of the video.
     */
    public static final String EXTRA_DURATION = "com.sonyericsson.video.service.playbackstate.extra.DURATION";

    /**
     * The position in the video.
     */
    public static final String EXTRA_PLAYBACK_POSITION = "com.sonyericsson.video.service.playbackstate.extra.PLAYBACK_POSITION";
}
