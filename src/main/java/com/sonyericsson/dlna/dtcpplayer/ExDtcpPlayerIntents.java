package com.sonyericsson.dlna.dtcpplayer;

/**
 * Intent extras for playing
 * protected content locally.
 */
public class ExDtcpPlayerIntents {

    /**
     * Indicates whether the Uri is a remote URI or not.
     * @see #EXTRA_FILE_SIZE
     */
    public static final String EXTRA_IS_REMOTE_ACCESS = "com.sonyericsson.dlna.dtcpipplayer.extra.IS_REMOTE_ACCESS";

    /**
     * The size of the content in bytes.
     */
    public static final String EXTRA_FILE_SIZE = "com.sonyericsson.dlna.dtcpipplayer.FILE_SIZE";

    /**
     * Supported player types.
     */
    public static class PlayerType {
        /**
         * Value naming the local player type. Its text is what travels in intents, so changing it
         * changes what other components receive.
         */
        public static final String LOCAL = "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_LOCAL";
    }

    /**
     * The age of the intended user.
     */
    public static final String EXTRA_USER_AGE = "com.sonyericsson.dlna.dtcpipplayer.extra.USER_AGE";

    /**
     * Add this extra to set a start position in milliseconds.
     */
    public static final String EXTRA_SEEK_TO_MSEC = "com.sonyericsson.dlna.dtcpipplayer.extra.SEEK_TO_MSEC";

    /**
     * The id of the video.
     */
    public static final String EXTRA_VIDEO_ID = "com.sonyericsson.dlna.dtcpipplayer.VIDEO_ID";
}
