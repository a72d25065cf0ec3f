/*
 * Defines the contract between callers and a content provider registered under CONTENT_AUTHORITY:
 * table paths, content URIs, MIME types and column names. Each nested table class builds its
 * CONTENT_URI by appending one path constant to BASE_CONTENT_URI, so a caller can hand that URI to
 * a ContentResolver and the provider can match it back by path. Most table classes also carry dir
 * and item MIME types and a buildStartItemUri helper, and pair with a columns interface that lists
 * their column names. Everything is static and immutable, so nothing has to be set up or called in
 * any order before use.
 */
package com.draratro.sel.espresso.tvsprovider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class EspressoProviderContract {

    /**
     * A ContentResolver routes these URIs only to a provider registered under exactly this
     * authority string, so changing it breaks every URI built below.
     */
    public static final String CONTENT_AUTHORITY = "com.draratro.sel.tvsideview.tvsprovider";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);


    /**
     * The private constructor blocks instantiation; the class only groups constants and nested
     * types.
     */
    private EspressoProviderContract() {
    }

    /**
     * The path constants are compile-time constants, so the nested classes can use them even
     * though they are declared after BASE_CONTENT_URI. Most are private, so callers reach a table
     * through its CONTENT_URI rather than through the raw path.
     */
    private static final String PATH_REMINDER = "reminder";
    private static final String PATH_RERUN = "reruns";
    private static final String PATH_GENRE = "genres";
    private static final String PATH_TV_USER_INTERESTS = "tv_user_interests";
    private static final String PATH_FRIENDS_INTERESTS = "friends_interests";
    /**
     * These two paths are public, unlike the others, so code outside this class can compare or
     * match against the raw segment.
     */
    public static final String PATH_TRENDS = "trends";
    public static final String PATH_TEMP_TRENDS = "temp_trends";
    /**
     * Concatenation of constants gives "temptrends_in_trends_table", with no underscore after
     * "temp", so it is a different segment from PATH_TEMP_TRENDS ("temp_trends").
     */
    private static final String PATH_TEMP_TRENDS_IN_TRENDS_TABLE = "temp" + PATH_TRENDS + "_in_" + PATH_TRENDS + "_table";

    private static final String PATH_IR_DEVICES = "ir_devices";
    private static final String PATH_TV_CHANNELS = "tv_channels";
    private static final String PATH_TV_PROVIDERS = "tv_providers";
    private static final String PATH_TV_PROGRAMS = "tv_programs";
    private static final String PATH_USAGE_LOG = "usage_log";
    private static final String PATH_SNS_POPULARITY = "sns_popularity";


    /**
     * Implementing both interfaces makes the reminder columns and BaseColumns._ID reachable as
     * Reminder.X, so callers need only this class for projections and selections.
     */
    public static class Reminder implements ReminderColumns, BaseColumns {

        /**
         * Built once, when the class initializes, as the base URI plus "/reminder"; Uri objects
         * are immutable, so this shared instance cannot be altered by callers.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_REMINDER).build();

        /**
         * Uses the Android cursor dir prefix, so it describes a set of reminder rows; a provider's
         * getType would report it for the table URI.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.reminder";

        /**
         * Same subtype with the cursor item prefix, for a URI that names a single reminder row,
         * such as one built by buildStartItemUri.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.reminder";


        /**
         * Appends item as one encoded path segment, so "7" gives CONTENT_URI + "/7", and a value
         * containing "/" is escaped rather than split into extra segments. CONTENT_URI itself is
         * not changed.
         */
        public static Uri buildStartItemUri(final String item) {
            return CONTENT_URI.buildUpon().appendPath(item).build();
        }

    }

    /**
     * Interface fields are implicitly public static final, so these are plain column-name strings
     * shared by every class that implements the interface.
     */
    public interface ReminderColumns {

        String NOTIFICATION_ID = "notification_id";

        String FIRST_AIRING_GET_TIME = "first_airing_get_time";

        String REMINDER_SEASON_ID = "reminder_season_id";

        String NOTIFICATION_FLAG_FIRST = "notification_flag_first";

        String NOTIFICATION_FLAG_PREVIOUS_DAY = "notification_flag_previous_day";

        String NEW_SEASON_INFO_CLEAR_FLAG = "new_season_info_clear_flag";

    }



    

    /**
     * Follows the same URI, MIME type and item-URI layout as Reminder, but under the "reruns"
     * path.
     */
    public static class Rerun implements RerunColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_RERUN).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.rerun";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.rerun";


        public static Uri buildStartItemUri(final String item) {
            return CONTENT_URI.buildUpon().appendPath(item).build();
        }

    }

    /**
     * The explicit public static final modifiers here are redundant in an interface and do not
     * change the meaning.
     */
    public interface RerunColumns {

        public static final String RERUN_ID = "rerun_id";

        public static final String RERUN_NAME = "rerun_name";

        public static final String RERUN_ADVISORY = "rerun_advisory";

    }
    
    
    

    /**
     * Genre rows under the "genres" path, with the same dir, item and single-segment helper
     * pattern as the other tables.
     */
    public static class Genre implements GenreColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_GENRE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.genre";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.genre";


        public static Uri buildStartItemUri(final String item) {
            return CONTENT_URI.buildUpon().appendPath(item).build();
        }

    }
    						
    /**
     * Column names for genre rows; a caller combines them with BaseColumns._ID through the Genre
     * class.
     */
    public interface GenreColumns {

        public static final String GENRE_ID = "genre_id";

        public static final String GENRE_NAME = "genre_name";

        public static final String GENRE_ADVISORY = "genre_advisory";

        public static final String GENRE_TYPE = "genre_type";

    }
    
    
    
    
    /**
     * Interest rows under "tv_user_interests", typed with the tv_user_interests subtype.
     */
    public static class TvUserInterests implements TvUserInterestsColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TV_USER_INTERESTS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.tv_user_interests";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.tv_user_interests";


        public static Uri buildStartItemUri(final String item) {
            return CONTENT_URI.buildUpon().appendPath(item).build();
        }

    }
    /**
     * Reuses TvUserInterestsColumns, so friends' interests have the same column names as the
     * user's own interests but are addressed under a separate path and MIME subtype.
     */
    public static class FriendsInterests implements TvUserInterestsColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_FRIENDS_INTERESTS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.friends_interests";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.friends_interests";


        public static Uri buildStartItemUri(final String item) {
            return CONTENT_URI.buildUpon().appendPath(item).build();
        }

    }
    /**
     * Shared by both interest tables. A change here renames columns for TvUserInterests and
     * FriendsInterests together.
     */
    public interface TvUserInterestsColumns {

        String INTEREST_USERNAME = "interest_username";
        String INTEREST_PROGRAM_ID = "interest_program_id";
        String INTEREST_RELEASE_DATE = "interest_release_date";
        String INTEREST_TITLE = "interest_title";
        String INTEREST_CATEGORY = "interest_category";
        String INTEREST_DESCRIPTION = "interest_description";
        String INTEREST_IMAGE_URL = "interest_image_url";
        String INTEREST_WEIGHT = "interest_weight";
        String INTEREST_VOD_LINKS_JSON = "interest_vod_links_json";
        String INTEREST_LINK_ID = "interest_link_id";
        String INTEREST_PROVIDER = "interest_provider";

    }

    
    
    
    /**
     * Trends rows under the public "trends" path, plus a second URI for the temp-trends-in-trends
     * path.
     */
    public static class Trends implements TrendsColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TRENDS).build();

        /**
         * Holds the same path as TempTrends.CONTENT_URI_TEMP_TRENDS_IN_TRENDS, so the two
         * constants are equal URIs and either can be used.
         */
        public static final Uri CONTENT_URI_TEMP_TRENDS_IN_TRENDS =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_TEMP_TRENDS_IN_TRENDS_TABLE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.trends";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.trends";


        public static Uri buildStartItemUri(final String item) {
            return CONTENT_URI.buildUpon().appendPath(item).build();
        }

    }
    
    /**
     * Some constant names do not match their strings: TRENDS_RANKING is "trends_asset_ranking",
     * TRENDS_ALT_IMAGE_URI is "trends_alt_img_uri", and TRENDS_SEASON_CONTRIBUTORS_JSON has no
     * "_json" suffix. SQL and cursor lookups must use the string values, not the names.
     */
    public interface TrendsColumns {

        String TRENDS_ASSET_TITLE = "trends_asset_title";
        String TRENDS_CHANNEL_NAME = "trends_channel_name";
        String TRENDS_CHANNEL_UNIQUE_ID = "trends_channel_unique_id";
        String TRENDS_ASSET_PROVIDER = "trends_asset_provider";
        String TRENDS_STARTTIME = "trends_starttime";
        String TRENDS_ENDTIME = "trends_endtime";
        String TRENDS_GENRE_NAME = "trends_genre_name";
        String TRENDS_GENRE_ID = "trends_genre_id";
        String TRENDS_DESCRIPTION = "trends_description";
        String TRENDS_DURATION = "trends_duration";
        String TRENDS_ASSET_URI = "trends_asset_uri";
        String TRENDS_PREFERRED_IMG_URI = "trends_preferred_img_uri";
        String TRENDS_ALT_IMAGE_URI = "trends_alt_img_uri";
        String TRENDS_CONTENT_HANDLER = "trends_content_handler";
        String TRENDS_ASSET_ID = "trends_asset_id";
        String TRENDS_RANKING = "trends_asset_ranking";
        String TRENDS_RELEASE_DATE = "trends_release_date";
        String TRENDS_GROUP = "trends_group";
        String TRENDS_WORK = "trends_work";
        String TRENDS_FRIENDS_NAME = "trends_friends_name";
        String TRENDS_SEASON_ITEMS_JSON = "trends_season_items_json";
        String TRENDS_VOD_LINKS_JSON = "trends_vod_links_json";
        String TRENDS_SEASON_CONTRIBUTORS_JSON = "trends_season_contributors";
        String TRENDS_VOD_DETAIL_JSON = "trends_vod_detail_json";
        String TRENDS_SNS_DETAIL_JSON = "trends_sns_detail_json";
    }
    
    
    /**
     * TempTrends rows under "temp_trends", which is distinct from the temptrends_in_trends_table
     * path that it also exposes.
     */
    public static class TempTrends implements TempTrendsColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TEMP_TRENDS).build();

        /**
         * Equal to Trends.CONTENT_URI_TEMP_TRENDS_IN_TRENDS; both are built from the same path
         * constant.
         */
        public static final Uri CONTENT_URI_TEMP_TRENDS_IN_TRENDS =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_TEMP_TRENDS_IN_TRENDS_TABLE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.temp_trends";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.temp_trends";


        public static Uri buildStartItemUri(final String item) {
            return CONTENT_URI.buildUpon().appendPath(item).build();
        }

    }
    /**
     * Repeats most TrendsColumns strings exactly, so rows can be mapped column for column between
     * the two tables. It omits TRENDS_FRIENDS_NAME and adds the two category columns below.
     */
    public interface TempTrendsColumns {

        String TRENDS_ASSET_TITLE = "trends_asset_title";
        String TRENDS_CHANNEL_NAME = "trends_channel_name";
        String TRENDS_CHANNEL_UNIQUE_ID = "trends_channel_unique_id";
        String TRENDS_ASSET_PROVIDER = "trends_asset_provider";
        String TRENDS_STARTTIME = "trends_starttime";
        String TRENDS_ENDTIME = "trends_endtime";
        String TRENDS_GENRE_NAME = "trends_genre_name";
        String TRENDS_GENRE_ID = "trends_genre_id";
        String TRENDS_DESCRIPTION = "trends_description";
        String TRENDS_DURATION = "trends_duration";
        String TRENDS_ASSET_URI = "trends_asset_uri";
        String TRENDS_PREFERRED_IMG_URI = "trends_preferred_img_uri";
        String TRENDS_ALT_IMAGE_URI = "trends_alt_img_uri";
        String TRENDS_CONTENT_HANDLER = "trends_content_handler";
        String TRENDS_ASSET_ID = "trends_asset_id";
        String TRENDS_RANKING = "trends_asset_ranking";
        String TRENDS_RELEASE_DATE = "trends_release_date";
        String TRENDS_GROUP = "trends_group";
        String TRENDS_WORK = "trends_work";
        String TRENDS_SEASON_ITEMS_JSON = "trends_season_items_json";
        String TRENDS_VOD_LINKS_JSON = "trends_vod_links_json";
        String TRENDS_SEASON_CONTRIBUTORS_JSON = "trends_season_contributors";
        String TRENDS_VOD_DETAIL_JSON = "trends_vod_detail_json";
        String TRENDS_SNS_DETAIL_JSON = "trends_sns_detail_json";
        /**
         * These two columns exist only in the temp table; copying rows into Trends has to drop
         * them or find another place for them.
         */
        String TRENDS_CATEGORYL1 = "trends_asset_categoryL1";
        String TRENDS_CATEGORYL2 = "trends_asset_categoryL2";

    }
    
    
    /**
     * Channel, provider and program rows of the older EPG loaders. EspressoProvider's matcher has
     * no codes for these paths, so it treats them as unknown URIs.
     */
    public static class TvChannels implements BaseColumns {

        /**
         * Only a content URI is defined here, with no MIME types or item-URI helper.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TV_CHANNELS).build();
    }

    /**
     * Same URI-only form as TvChannels, under "tv_providers".
     */
    public static class TvProviders implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TV_PROVIDERS).build();
    }

    /**
     * Same URI-only form, under "tv_programs".
     */
    public static class TvPrograms implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TV_PROGRAMS).build();
    }

    /**
     * IR device rows under "ir_devices", with the usual dir, item and helper members.
     */
    public static class IrDevices implements IrDevicesColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_IR_DEVICES).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.ir_devices";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.ir_devices";

        /**
         * Held as a string, so it can go straight into buildStartItemUri or selection arguments;
         * buildStartItemUri(DEFAULT_IRDEVICE_ID) gives CONTENT_URI + "/0".
         */
        public static final String DEFAULT_IRDEVICE_ID  = "0";

        public static Uri buildStartItemUri(final String item) {
            return CONTENT_URI.buildUpon().appendPath(item).build();
        }

    }

    /**
     * Column names for IR device rows; the device id is a named column of its own, separate from
     * BaseColumns._ID.
     */
    public interface IrDevicesColumns {

        String IR_DEVICE_ID = "ir_device_id";
        String IR_DEVICE_NAME = "ir_device_name";
    }


    

    

    /**
     * Usage log rows under "usage_log", following the same contract pattern as the other tables.
     */
    public static class UsageLog implements UsageLogColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_USAGE_LOG).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.usage_log";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.usage_log";


        public static Uri buildStartItemUri(final String item) {
            return CONTENT_URI.buildUpon().appendPath(item).build();
        }

    }
    /**
     * USAGE_LOG_NO_OF_VISTIS maps to the string "usage_log_no_of_visits"; queries must use that
     * value.
     */
    public interface UsageLogColumns {

        String USAGE_LOG_ID = "usage_log_id";
        String USAGE_LOG_TITLE = "usage_log_title";
        String USAGE_LOG_GENRE = "usage_log_genre";
        String USAGE_LOG_NO_OF_VISTIS = "usage_log_no_of_visits";
        String USAGE_LOG_RANK = "usage_log_rank";

    }

    

    /**
     * Popularity rows under "sns_popularity", with dir and item types and the single-segment
     * helper.
     */
    public static class SnsPopularity implements SnsPopularityColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SNS_POPULARITY).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.sns_popularity";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE +
                        "/vnd.com.sony.sel.espresso.tvsprovider.sns_popularity";
        public static Uri buildStartItemUri(final String item) {
            return CONTENT_URI.buildUpon().appendPath(item).build();
        }
    }
    /**
     * Column names for popularity rows. Like the other columns interfaces, it is combined with
     * BaseColumns in its table class.
     */
    public interface SnsPopularityColumns {

        public static final String SNS_POPULARITY_OBJECTKEY = "sns_popularity_objectkey";
        public static final String SNS_POPULARITY_ACTIVITY = "sns_popularity_activity";
        public static final String SNS_POPULARITY_CATEGORY = "sns_popularity_category";
        public static final String SNS_POPULARITY_RANK = "sns_popularity_rank";
        public static final String SNS_POPULARITY_TITLE = "sns_popularity_title";
        public static final String SNS_POPULARITY_IMAGE = "sns_popularity_image";

    }
    
    
}
