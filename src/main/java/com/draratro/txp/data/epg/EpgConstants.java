package com.draratro.txp.data.epg;

public class EpgConstants {
    /* The number of channel to update each time */
    public static final int NUMBER_OF_CHANNEL_PER_UPDATE_JP = 1;
    public static final int NUMBER_OF_CHANNEL_PER_UPDATE = 3;

    /* The number of channel mapping per time */
    public static final int NUMBER_OF_CHANNEL_MAPPING = 50;

    /* Guide display time constant */
    public static final int GUIDE_DISPLAY_DAYS = 8;

    /**
     * Hours the display day lags local time. CalendarUtil subtracts it to get display time and
     * adds it back in convertCustomToUtc.
     */
    public static final int DISPLAY_TIME_OFFSET = 4;
    public static final int GUIDE_DISPLAY_HOURS = 24;

    //EpgGenreColor
    public static final int EPG_GENRE_COLOR_IS_JP = 1;
    public static final int EPG_GENRE_COLOR_IS_NOT_JP = 2;
    public static final int EPG_GENRE_COLOR_NO_CHANGED = 11;
    public static final int EPG_GENRE_COLOR_CHANGED = 12;

    public static final String EPG_GENRE_COLOR_RESULT_KEY = "epgGenreColorResultKey";
}
