package com.draratro.csx.enclave.client.util.actionlog.tvsideview;

/**
 * TV Actionロガーのインタフェースです。
 */
public enum TVActionLoggerAPI {
    /**
     * Deep link.
     */
    DEEP_LINK,

    /**
     * Play out service contents.
     */
    PLAYOUT_SERVICE_CONTENT,

    /**
     * Play out a program.
     */
    PLAYOUT_PROGRAM,

    /**
     * Set alarm for a program.
     */
    ALARM_PROGRAM,

    /**
     * Set a recording reservation for a program.
     */
    RECORD_RESERVATION,

    /**
     * Choose cast.
     */
    CHOOSE_CAST,

    /**
     * Choose service contents.
     */
    CHOOSE_SERVICE_CONTENT,

    /**
     * Choose program.
     */
    CHOOSE_PROGRAM,

    /**
     * Input search keyword.
     */
    SEARCH_KEYWORD,

    /**
     * Transfer record program.
     */
    TRANSFER_RECORD_PROGRAM,

    /**
     * Like a program.
     */
    LIKE_PROGRAM,

    /**
     * Like cast.
     */
    LIKE_CAST,

    /**
     * Like service contents.
     */
    LIKE_SERVICE_CONTENT,

    /**
     * Display the program list.
     */
    DISPLAY_PROGRAMS,

    /**
     * Share a program.
     */
    SHARE_PROGRAM,

    /**
     * Share cast.
     */
    SHARE_CAST,

    /**
     * Share service contents.
     */
    SHARE_SERVICE_CONTENT,

    /**
     * Register.
     */
    REGISTER,

    /**
     * Send Action Log data
     */
    SEND_ACTIONLOG,
}
