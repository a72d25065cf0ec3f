/*
 * Lists screen identifiers, each carrying a package-visible string id. Most ids are decimal
 * numbers with gaps, and some are lowercase words instead. getAll returns every constant in
 * declaration order as a new array. A constant added to the enum must also be added to that
 * hand-written list, or getAll will leave it out.
 */
package com.draratro.tvsideview.common.activitylog;

/**
 * 画面IDを表すEnum
 */
public enum ScreenID {

    /**
     * Ids are strings rather than ints, so "1" and "10" are unrelated values and no numeric order
     * is implied. The numeric ids skip values such as 16, 19 and 22.
     */
    DASHBOARD("0"),
    FEATURE_PROGRAMGUIDE("1"),
    FEATURE_RECORDINGLIST("2"),
    REMOTE_APPS("3"),
    FEATURE_CSS("10"),
    FEATURE_VOICEAGENT("11"),
    FEATURE_LAUNCHING_REMOTE("12"),
    FEATURE_WATCHNOW("13"),
    FEATURE_RECORDINGTIMER("14"),
    FEATURE_LOGIN("15"),
    FEATURE_FRIENDLIST("17"),
    FEATURE_USERPAGE("18"),
    TOOLBAR_CSS("20"),
    TOOLBAR_VOICEAGENT("21"),
    FEATURE_LORRATRO("23"),
    DASHBOARD_PGA("24"),
    FEATURE_WATCHLIST("25"),
    DASHBOARD_HYBRIDCAST("26"),
    FEATURE_TOPPICKS("27"),
    FEATURE_INFORMATION("28"),
    FEATURE_KEYWORD("29"),
    TOOLBAR_REMOTE_IR("30"),
    REMOTE_SIMPLE("31"),
    REMOTE_FULL("32"),
    REMOTE_FREECURSOR("33"),
    REMOTE_TEXTINPUT("34"),
    REMOTE_GAMEPAD_RDIS("35"),
    TOOLBAR_REMOTE_GAMEPAD_IRCC("36"),
    FEATURE_LAUNCHED_REMOTE("37"),
    CATEGORY_PRIMETIME("38"),
    CATEGORY_AXELSPRINGER("39"),
    FEATURE_SETTINGS("40"),
    TOOLBAR_SETTINGS_DEMOPLAY("41"),
    TOOLBAR_SETTINGS_IMANUAL("42"),
    TOOLBAR_SETTINGS_ABOUT("43"),
    TOOLBAR_SETTINGS_HELP("44"),
    CATEGORY_CRACKLE("45"),
    CATEGORY_YOUTUBE("46"),
    FEATURE_TOPPICKS_SECONDLAYER("49"),
    DETAILINFO("50"),
    CATEGORY_EPG("51"),
    DETAILINFO_DLNA("52"),
    DETAILINFO_APP("53"),
    CATEGORY_CASTNCREW("54"),
    DETAILINFO_DISCINFO("56"),
    DETAILINFO_DISC_PLAY("59"),
    DETAILINFO_DISC_DATADISC("60"),
    DETAILINFO_FMTUNER("64"),
    DETAILINFO_USB("65"),
    DETAILINFO_HOMENETWORK("66"),
    DETAILINFO_RELATEDCONTENTS("67"),
    DETAILINFO_TWITTER("68"),
    CATEGORY_RECORDING("69"),
    CATEGORY_ERROR("70"),
    DETAILINFO_TIMER("71"),
    CATEGORY_POST_DETAIL("72"),
    DETAILINFO_WATCHNOW("73"),
    DETAILINFO_PGA("74"),
    CATEGORY_MOSTPOPULAR("75"),
    CATEGORY_MOSTVIEWED("76"),
    CATEGORY_KEYWORD("78"),
    /**
     * A word id sits between the numeric ids "78" and "80", and it does not match the constant
     * name.
     */
    CATEGORY_GENRE("category_genre_detail"),
    DEVICESELECT("80"),
    HELP_FAQ("81"),
    HELP_SUPPORT("82"),
    HELP_DEVICELIST("83"),
    HELP_FEEDBACK("84"),
    HELP_DEMOMODE("85"),
    /**
     * The numeric ids jump from 85 to 110 here and reach 120 with FEATURE_TELVALIN_LIST.
     */
    OTHERAPP_YOUTUBE("110"),
    OTHERAPP_CRACKLE("111"),
    FEATURE_TELVALIN_LIST("120"),
    /**
     * From this constant through SCREEN_SG25_ACCOUNT_SETTING, every id is a lowercase word rather
     * than a number.
     */
    FEATURE_MYDEVICE("my_device"),
    INITIAL_WELCOME("initial_welcome"),
    INITIAL_DATA_COLLECTION("initial_data_collection"),
    INITIAL_REGION("initial_region"),
    INITIAL_LANGUAGE("initial_language"),
    INITIAL_CHANNEL_LIST("initial_channel_list"),
    /**
     * The id "initial_demographic" differs from the constant name, so searching for "profile" will
     * not find the logged value.
     */
    INITIAL_PROFILE("initial_demographic"),
    INITIAL_COMPLETE("initial_complete"),
    INITIAL_MIGRATION("initial_migration"),
    ODEKAKE_MOVIES("odekake_movies"),
    /**
     * The id "account_settings" shares no text with the constant name.
     */
    SCREEN_SG25_ACCOUNT_SETTING("account_settings"),

    /**
     * UNKNOWN uses the numeric id "200", which is larger than every other numeric id here.
     */
    UNKNOWN("200"),
    /**
     * The lone semicolon lets a new constant be added above it without editing the previous line's
     * terminator.
     */
    ;

    /**
     * Nothing here checks that ids are unique. They are all distinct today only because each was
     * chosen by hand.
     */
    private ScreenID(String screenID) {
        mScreenID = screenID;
    }

    /**
     * Package-visible and final, so only classes in this package can read the id.
     */
    final String mScreenID;

    /**
     * The hand-maintained list matches the declaration order today, ending with UNKNOWN. Keep both
     * in step when editing.
     */
    public static ScreenID[] getAll() {
        return  new ScreenID[] {
                DASHBOARD,
                FEATURE_PROGRAMGUIDE,
                FEATURE_RECORDINGLIST,
                REMOTE_APPS,
                FEATURE_CSS,
                FEATURE_VOICEAGENT,
                FEATURE_LAUNCHING_REMOTE,
                FEATURE_WATCHNOW,
                FEATURE_RECORDINGTIMER,
                FEATURE_LOGIN,
                FEATURE_FRIENDLIST,
                FEATURE_USERPAGE,
                TOOLBAR_CSS,
                TOOLBAR_VOICEAGENT,
                FEATURE_LORRATRO,
                DASHBOARD_PGA,
                FEATURE_WATCHLIST,
                DASHBOARD_HYBRIDCAST,
                FEATURE_TOPPICKS,
                FEATURE_INFORMATION,
                FEATURE_KEYWORD,
                TOOLBAR_REMOTE_IR,
                REMOTE_SIMPLE,
                REMOTE_FULL,
                REMOTE_FREECURSOR,
                REMOTE_TEXTINPUT,
                REMOTE_GAMEPAD_RDIS,
                TOOLBAR_REMOTE_GAMEPAD_IRCC,
                FEATURE_LAUNCHED_REMOTE,
                CATEGORY_PRIMETIME,
                CATEGORY_AXELSPRINGER,
                FEATURE_SETTINGS,
                TOOLBAR_SETTINGS_DEMOPLAY,
                TOOLBAR_SETTINGS_IMANUAL,
                TOOLBAR_SETTINGS_ABOUT,
                TOOLBAR_SETTINGS_HELP,
                CATEGORY_CRACKLE,
                CATEGORY_YOUTUBE,
                FEATURE_TOPPICKS_SECONDLAYER,
                DETAILINFO,
                CATEGORY_EPG,
                DETAILINFO_DLNA,
                DETAILINFO_APP,
                CATEGORY_CASTNCREW,
                DETAILINFO_DISCINFO,
                DETAILINFO_DISC_PLAY,
                DETAILINFO_DISC_DATADISC,
                DETAILINFO_FMTUNER,
                DETAILINFO_USB,
                DETAILINFO_HOMENETWORK,
                DETAILINFO_RELATEDCONTENTS,
                DETAILINFO_TWITTER,
                CATEGORY_RECORDING,
                CATEGORY_ERROR,
                DETAILINFO_TIMER,
                CATEGORY_POST_DETAIL,
                DETAILINFO_WATCHNOW,
                DETAILINFO_PGA,
                CATEGORY_MOSTPOPULAR,
                CATEGORY_MOSTVIEWED,
                CATEGORY_KEYWORD,
                CATEGORY_GENRE,
                DEVICESELECT,
                HELP_FAQ,
                HELP_SUPPORT,
                HELP_DEVICELIST,
                HELP_FEEDBACK,
                HELP_DEMOMODE,
                OTHERAPP_YOUTUBE,
                OTHERAPP_CRACKLE,
                FEATURE_TELVALIN_LIST,
                FEATURE_MYDEVICE,
                INITIAL_WELCOME,
                INITIAL_DATA_COLLECTION,
                INITIAL_REGION,
                INITIAL_LANGUAGE,
                INITIAL_CHANNEL_LIST,
                INITIAL_PROFILE,
                INITIAL_COMPLETE,
                INITIAL_MIGRATION ,
                ODEKAKE_MOVIES ,
                SCREEN_SG25_ACCOUNT_SETTING,
                UNKNOWN
        };
    }
}
