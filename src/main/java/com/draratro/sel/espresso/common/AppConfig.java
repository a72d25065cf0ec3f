package com.draratro.sel.espresso.common;

import android.content.SharedPreferences;
import android.os.Environment;

import com.draratro.tvsideview.common.PreferenceHolder;

import java.util.HashMap;
import java.util.Map;

public final class AppConfig {
    /**
     * A flag to indicate if the app is in demo mode.
     */
    public static final boolean IS_DEMO_MODE = false;

    /**
     * A flag to use CSX service for Facebook, Twitter login
     */
    public static final boolean USE_CSX_FOR_FB_TW = true;

    /**
     * These service keys are the same strings as the ContentTypes.SubCategory values and the
     * Provider names, so change them together.
     */
    public static final String SVC_GENRE_TAB = "genre.tab";
    public static final String SVC_DYNAMIC_VOD = "dynamic.vod";
    public static final String SVC_CSX = "csx";
    public static final String SVC_ATT = "att";
    public static final String SVC_YOUTUBE = "youtube";
    public static final String SVC_BBC = "bbc";
    public static final String SVC_RECORDINGS = "recordings";
    public static final String SVC_BROADCASTS = "broadcast";
    public static final String SVC_PBS = "pbs";

    // Service IDs
    public static final String SERVICE_ID_RECORDED_CONTENTS = "service://tv?type=recorded-contents";

    /**
     * Base path for thumbnail images; file names are appended to it.
     */
    public static final String DEFAULT_IMGS_PATH = "http://thumbnails.example/TVCompanion/thumbnail/20150317/";
    public static final boolean IS_ALT_IMAGES_ENABLED = true;
    public static final String PREF_KEYWORD_GROUP = "dux.KeywordGroup";

    public static final String CATEGORY_FAVORITE_GENRE = "service://tv?type=favorite-genre";
    public static final String CATEGORY_FAVORITE_CONTENTS = "service://tv?type=favorite-contents";
    /**
     * Same string as SERVICE_ID_RECORDED_CONTENTS.
     */
    public static final String CATEGORY_RECORDED_CONTENTS = "service://tv?type=recorded-contents";

    public static final String CATEGORY_RECORDING_REMINDER = "recording.reminder";
    public static final String CATEGORY_RECORDING_REMINDER_ITEM = "recording.reminder.item";
    public static final String CATEGORY_WEB = "web";
    public static final String CATEGORY_MOST_VIEWED = "most.viewed";
    public static final String CATEGORY_MOST_POPULAR = "most.popular";
    /**
     * Same string as SVC_GENRE_TAB.
     */
    public static final String CATEGORY_GENRE = "genre.tab";

    /** Shared preference for recorded titles */
    public static final String SHARED_PREFERENCE_RECORDED = "dux.RecordedContent";

    /** Shared preference for broadcast titles */
    public static final String SHARED_PREFERENCE_BROADCAST = "dux.BroadcastContent";


    public static final boolean IS_SCRIBE_USED_FOR_FB_LOGIN = false;

    /** Shared preference for Youtube titles */
    public static final String SHARED_PREFERENCE_YOUTUBE = "dux.YoutubeContent";
    /** Shared preference for Netflix titles */
    public static final String SHARED_PREFERENCE_NETFLIX = "dux.NetflixContent";
    /** Shared preference for broadcast titles */
    public static final String SHARED_PREFERENCE_WATCHNOW = "dux.BroadcastContent";
    /** Shared preference for Video unlimited titles */
    public static final String SHARED_PREFERENCE_VIDEOUNLIMITED = "dux.VideoUnlimitedContent";
    /** Shared preference for most viewed titles */
    public static final String SHARED_PREFERENCE_MOSTVIEWED = "dux.MostViewedContent";
    /** Shared preference for top picks titles */
    public static final String SHARED_PREFERENCE_TOPPICKS = "dux.TopPicksContent";
    /** Shared preference for Keyword titles 0-9 */
    public static final String SHARED_PREFERENCE_KEYWORD0 = "dux.Keyword0Content";
    /**
     * Keys 0 through 9 differ only in the digit and match ContentTypes.Category.KEYWORD0 to
     * KEYWORD9.
     */
    public static final String SHARED_PREFERENCE_KEYWORD1 = "dux.Keyword1Content";
    public static final String SHARED_PREFERENCE_KEYWORD2 = "dux.Keyword2Content";
    public static final String SHARED_PREFERENCE_KEYWORD3 = "dux.Keyword3Content";
    public static final String SHARED_PREFERENCE_KEYWORD4 = "dux.Keyword4Content";
    public static final String SHARED_PREFERENCE_KEYWORD5 = "dux.Keyword5Content";
    public static final String SHARED_PREFERENCE_KEYWORD6 = "dux.Keyword6Content";
    public static final String SHARED_PREFERENCE_KEYWORD7 = "dux.Keyword7Content";
    public static final String SHARED_PREFERENCE_KEYWORD8 = "dux.Keyword8Content";
    public static final String SHARED_PREFERENCE_KEYWORD9 = "dux.Keyword9Content";
    /** Shared preference for BBC titles */
    public static final String SHARED_PREFERENCE_BBC = "dux.BbcContent";

    /** Shared preference for default tab content */
    public static final String SHARED_PREFERENCE_DEFAULTCONTENT = "dux.TopPicksTab0Content";

    /** Shared preferences for refresh state */
    public static final String SHARED_PREFERENCE_REFRESHSTATE = "refresh_result";
    public static final String SHARED_PREFERENCE_REFRESHREASON = "refresh_reason";
    public static final String SHARED_PREFERENCE_ERRORMSG = "error_msg";
    public static final String SHARED_PREFERENCE_COUNTRY_CHANGED = "country_changed";
    /**
     * These suffixes are appended to another preference key, for example SHARED_PREFERENCE_BBC +
     * "_last_downloaded".
     */
    public static final String SHARED_PREFERENCE_LAST_DOWNLOADED_SUFFIX = "_last_downloaded";
    public static final String SHARED_PREFERENCE_IS_INVALID_SUFFIX = "_is_invalid";

    /** Shared preference broadcast content status */
    public static final String SHARED_PREFERENCE_CHANNELS_SELECTED="channels_selected";
    public static final String SHARED_PREFERENCE_USE_CLOUD="use_cloud";
    public static final String SHARED_PREFERENCE_CHANNELS_DIRTY = "channels_dirty";

    public static final String SHARED_PREFERENCE_YOUTUBE_MOVIE = "youtube_movie";
    public static final String SHARED_PREFERENCE_AXELSPRINGER = "dux.AxelspringerContent";
    public static final String SHARED_PREFERENCE_CRACKLE = "dux.CrackleContent";

    public static final String SHARED_PREFERENCE_KEYWORDS_DIRTY_FLAGS = "my.keywords.dirty.flags";

    public static final String SHARED_PREFERENCE_RECORDING_REMINDER_NOTIFICATION_FLAG = "recording_reminder_notification_flag"; // A flag which expresses if the notification window is displayed for Recording reminder's add functionality.
    public static final String SHARED_PREFERENCE_RECORDING_REMINDER_AVAILABLE = "recording_reminder_available"; // A global setting to enable or disable recording reminder for all devices.

    public static final String SHARED_PREFERENCE_ODEKAKE_TRANSFER_LIST_LAST_OPENED_TAB = "odekake_transfer_list_last_opened_tab"; // Last opened tab of the transfer list.
    public static final String SHARED_PREFERENCE_REC_LIST_LAST_OPENED_TAB = "rec_list_last_opened_tab"; // Last opened tab of the rec list.

    public static final String TVS_DEFAULT_COUNTRY = "us";
    public static final String SHARED_PREFERENCE_TVS_COUNTRY = "epg_country";
    public static final boolean USE_FB_TEST_APP = false;

    /** Background sync settings (watch-now screen) and the charger state the power receiver records */
    public static final String SHARED_PREFERENCE_BACKGROUNDSYNC = "backgroundsync";
    public static final String SHARED_PREFERENCE_WHILECHARGING = "whilecharging";
    public static final String SHARED_PREFERENCE_ISCHARGING = "ischarging";
    /** Set after the app data was wiped */
    public static final String SHARED_PREFERENCE_DATA_DELETED = "data_deleted";
    public static final String SHARED_PREFERENCE_EPG_USER_ID = "epg_user_id";
    public static final String SHARED_PREFERENCE_POPULAR_CHANNELS_SELECTED = "popular_channels_selected";
    /** Set once the EPG channel table has been filled */
    public static final String SHARED_PREFERENCE_TVS_EPG_CHANNEL_DB_NOT_EMPTY = "tvs_epg_channel_db_not_empty";

    public static final String SHARED_PREFERENCE_EPG_PROVIDER = "pref_atsc_service_provider";
    public static final String SHARED_PREFERENCE_EPG_POSTAL_CODE = "pref_atsc_zipcode";

    public static final String SHARED_PREFERENCE_EPG_CHANNELS = "channels";
    public static final String SHARED_PREFERENCE_EPG_LAST_MODIFIED = "epg_last_modified";
    public static final String SHARED_PREFERENCE_EPG_CACHE_ENDTIME = "epg_cache_endtime";

    public static final String SHARED_PREFERENCE_CURRENT_TOPPICKS_TAB = "current_toppicks_tab";

    public static final String SHARED_PREFERENCE_CURRENT_ZOOM_LEVEL = "current_zoom_level";
    public static final String SHARED_PREFERENCE_TOPPICKS_ZOOM_LEVEL_CHANGE = "com.draratro.tvsideview.common.appconfig.ACTION_NOTIFY_ZOOM_LEVEL_CHANGE";

    public static final String SHARED_PREFERENCE_SHOW_NO_WN_COACHMARK_DIALOG = "show_no_wn_coachmark_dialog";
    public static final String SHARED_PREFERENCE_LAST_SEASON_COACH_FLAG = "last_season_coach_flag";
    /**
     * Fallback value in year-month form, used when no season info has been stored yet.
     */
    public static final String SHARED_PREFERENCE_LAST_SEASON_INFO_DEFAULT_DATA = "0000-01";
    private static final String SHARED_PREFERENCE_LAST_SEASON_INFO_ANIME = "last_season_info_anime";
    /**
     * Maps a UUID to the preference key that holds its last season info. The drama key is declared
     * further down, but it is a compile-time constant, so its text is inlined here rather than
     * read as null. Making it non-constant would break that.
     */
    public static final Map<String, String> SHARED_PREFERENCE_LAST_SEASON_INFO_MAP = new HashMap<String, String>(){{
        put("e5f3a892-db53-3dee-a3ca-d6862c077a5d", SHARED_PREFERENCE_LAST_SEASON_INFO_DRAMA);
        put("25a81214-6d10-30a6-8b4f-1867cf0c0a7a", SHARED_PREFERENCE_LAST_SEASON_INFO_ANIME);
    }};

    private static final String SHARED_PREFERENCE_LAST_SEASON_INFO_DRAMA = "last_season_info_drama";

    public static final String SHARED_PREFERENCE_TOP_PICKS_IF_MODIFIED_SINCE_LAST_TIMESTAMP = "top_picks_if_modified_since";

    /** Shared preference for keyword order */
    public static final String SHARED_PREFERENCE_KEYWORD_ORDER = "dux.KeywordOrder";

    /**
     * The app's folder on external storage; clearing the cache deletes everything under it. The
     * image disk cache (bitmap_<key>.tmp files) is kept in CACHE_DIR_PATH inside it.
     */
    public static final String TVS_CACHE_DIR_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Android/data/com.draratro.tvsideview/cache";
    public static final String CACHE_DIR_PATH = TVS_CACHE_DIR_PATH + "/images";

    /**
     * Fetched once when AppConfig is first loaded, so PreferenceHolder has to be usable before any
     * field of this class is touched. Every later call gets this same instance.
     */
    public static final SharedPreferences sSharedPreferences = PreferenceHolder.getDefaultPreferences();
    public AppConfig() {
    }

    public static SharedPreferences getSharedPreference() {
        return sSharedPreferences;
    }

    /** The preferences that hold the state of the EPG database (the app's default preferences). */
    public static SharedPreferences getSharedPreferenceTvsEpgDb() {
        return sSharedPreferences;
    }

}
