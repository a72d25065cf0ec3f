/*
 * Holds the action strings and extra keys for the guide's local broadcasts, plus int codes carried
 * under those keys.
 */
package com.draratro.txp.data.epg;

public class EpgIntent {
    public static final String INTENT_ACTION_EPG_CHANGE =
            "com.draratro.local.broadcast.action.EPG_CHANGE";
    /**
     * The concatenation forms one constant, "com.draratro.local.broadcast.action.EPG_CHANGE_KEY". The
     * split does not change it.
     */
    public static final String EXTRA_ACTION_EPG_CHANGE_KEY =
            "com.draratro.local.broadcast.action" + ".EPG_CHANGE_KEY";
    /**
     * These codes overlap with the EPG state codes (both use 1 and 2), so a receiver must know
     * which extra key it read before comparing values.
     */
    public static final int ACTION_EPG_CHANNEL_CHANGE = 1;
    public static final int ACTION_EPG_PROGRAM_CHANGE = 2;
    public static final String EXTRA_ACTION_SEASON_ID = "com.draratro.local.broadcast.action.SEASON_ID";

    public static final String EXTRA_ACTION_EPG_STATE_KEY =
            "com.draratro.local.broadcast.action.EPG_STATE";
    public static final int ACTION_EPG_STATE_PROGRESS = 1;
    public static final int ACTION_EPG_STATE_FINISH = 2;

    public static final String EXTRA_UPDATE_CHANNELIDS_KEY =
            "com.draratro.local.broadcast.action.EXTRA_UPDATE_CHANNELIDS_KEY";
    public static final String INTENT_ACTION_CHANNEL_UPDATED_SETTINGS =
            "com.draratro.local.broadcast.action.INTENT_ACTION_CHANNEL_UPDATED_SETTINGS";
    public static final int ACTION_UPDATE_EPG_FIXED_INTERVAL = 4;

    /**
     * Action string with no paired extra key or code in this class.
     */
    public static final String INTENT_EPG_ALL_CHANNELS_SYNCED =
            "com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED";

    public static final int ACTION_UPDATE_RECORDING_REMINDER = 11;
    public static final String EXTRA_ACTION_REMINDER_REGISTERED =
            "com.draratro.local.broadcast.action.REMINDER_REGISTERED";
}
