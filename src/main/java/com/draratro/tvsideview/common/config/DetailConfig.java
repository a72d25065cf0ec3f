/*
 * Shared names for the detail screens: enums for the view to show, the kind of content and the
 * backing service, plus an intent action, content paths and bundle key strings. The only state the
 * enums carry is InfoType's lowercase string, and each allValues builds a new array in declaration
 * order. A value written under one key constant is read back only under that same constant, so
 * constants with similar meanings but different strings are not interchangeable.
 */
package com.draratro.tvsideview.common.config;

public class DetailConfig {

    /**
     * Which layout a detail screen uses; allValues lists all five values in declaration order.
     */
    public enum ViewType {
        DETAIL,
        RELATED,
        SNS,
        TABS,
        DEMO,
        ;

        public static ViewType[] allValues() {
            return new ViewType[] {
                    DETAIL,
                    RELATED,
                    SNS,
                    TABS,
                    DEMO,
            };
        }

    }

    ;

    /**
     * Kind of content being detailed; each value keeps a lowercase string that toString returns,
     * so VIDEO_SERIES becomes video_series when turned into a string.
     */
    public enum InfoType {

        VIDEO("video"),
        VIDEO_SERIES("video_series"),
        VIDEO_DISC("video_disc"),
        MUSIC("music"),
        MUSIC_DISC("music_disc"),
        CAST("cast"),
        RECORDING("recording"),
        DEMO("demo"),
        ARTIST("artist"),
        TRANSFER("transfer"),
        ;

        private final String mStrValue;

        InfoType(String strValue) {
            mStrValue = strValue;
        }

        public static InfoType[] allValues() {
            return new InfoType[] {
                    VIDEO,
                    VIDEO_SERIES,
                    VIDEO_DISC,
                    MUSIC,
                    MUSIC_DISC,
                    CAST,
                    RECORDING,
                    DEMO,
                    ARTIST,
                    TRANSFER,
            };
        }

        /**
         * Only MUSIC counts; MUSIC_DISC returns false, as does null.
         */
        public static boolean isMusic(InfoType type) {
            if (type == null) {
                return false;
            }

            switch (type) {
                case MUSIC:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * VIDEO and VIDEO_SERIES count; VIDEO_DISC and null return false.
         */
        public static boolean isVideo(InfoType type) {
            if (type == null) {
                return false;
            }

            switch (type) {
                case VIDEO:
                case VIDEO_SERIES:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the constructor string rather than the constant name, so valueOf cannot parse
         * the result back: valueOf("video") throws, while VIDEO.name() is VIDEO.
         */
        @Override
        public String toString() {
            return mStrValue;
        }
    }

    /**
     * Source or service a detail belongs to; the constants hold no data, and allValues repeats all
     * seventeen in declaration order.
     */
    public enum Service {
        TRACK_ID,
        DISC_INSERT,
        DISC_HISTORY,
        EPG,
        RECORDING,
        APPLICATION,
        HOMENETWORK,
        CSS,
        YOUTUBE,
        CRACKLE,
    	METAUXPF_SP,
    	METAUXPF_SP_GN,
    	DELIVERY_AGENT,
    	AXELSPRINGER,
    	POST_META,
        DYNAMIC_VOD,
        RECORDING_REMINDER,
        ;

        public static Service[] allValues() {
            return new Service[] {
                    TRACK_ID,
                    DISC_INSERT,
                    DISC_HISTORY,
                    EPG,
                    RECORDING,
                    APPLICATION,
                    HOMENETWORK,
                    CSS,
                    YOUTUBE,
                    CRACKLE,
            		METAUXPF_SP,
            		METAUXPF_SP_GN,
            		DELIVERY_AGENT,
            		AXELSPRINGER,
            		POST_META,
                    DYNAMIC_VOD,
                    RECORDING_REMINDER,
            };
        }

    }
	
	// intent action and content paths
    public static final String ACTION_SHOW_DETAIL = "com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL";
    /**
     * These paths are relative, with no leading slash.
     */
    public static final String CONTENT_PATH = "detail/content";
    public static final String EXTERNAL_PATH = "detail/external";
    public static final String MARKET_PATH = "detail/market";

    // deep link
    public static final String DEEPLINK = "deeplink";
	
	/**
	 * Differs from INFO_ID_EXTRA ("INFO_ID"), so a value stored under one key is not found under
	 * the other.
	 */
	public static final String ARG_INFO_ID = "ARG_INFO_ID";

    /**
     * Differs from UUID_KEY ("UUID"), so the two keys do not share a value.
     */
    public static final String ARG_UUID = "ARG_UUID";

    /**
     * Lowercase, unlike the two ARG_ keys above, so readers must match the case exactly.
     */
    public static final String ARG_IMAGE_URL = "arg_image_url";

	// store
    public static final String ARG_DISC_INFO = "arg_disc_info";
	public static final String SERVICE_KEY = "service";
	public static final String SERVICE_ID = "service_id";
    public static final String CONTENT_INFO = "content_info";
    public static final String STORE_URI = "store_uri";
	
	public static final int TAB_COUNT = 3;

    // internal params
    public static final String INFO_TYPE_KEY = "info_type";
    public static final String VIEW_TYPE_KEY = "view_type";
    public static final String INFO_ID_EXTRA = "INFO_ID";
    public static final String DETAIL_TITLE = "detail_title";
    public static final String DETAIL_ID = "detail_id";
    public static final String UUID_KEY = "UUID";
    public static final String PLACEMENT_KEY = "placement";

    // common
    public static final String KEYWORD = "keyword";
    public static final String FRAGMENT_BUNDLE = "fragment_bundle";

    public static final int DEFAULT_POSITION = 0;

    // program detail
    public static final String PROGRAM_DETAIL_PROGRAM_INFO = "program_detail_program_info";

    // cast detail
    public static final String CAST_DETAIL_INFO = "cast_detail_info";
    public static final String CAST_DETAIL_NAME_KEY = "cast_detail_name_key";
    public static final String CAST_DETAIL_IMAGE_URL_KEY = "cast_detail_image_url_key";

    public static final String PROGRAM_DETAIL_WORK_KEY = "program_detail_work_key";

    // recording
    public static final String RECORDING_FRAGMENT_ID = "REC_FRAGMENT_ID";
    public static final String TOP_PICKS_TAB_POSITION = "top_picks_tab_position";

    public static final String TWITTER_TITLE_ARG = "twitter_arg_title";

    // toppicks service id
    public static final String TOP_PICKS_SERVICE_ID_ARG = "arg_service_id_of_toppicks_tab";

    // program detail related service id
    public static final String PROGRAM_SERVICE_ID_ARG = "arg_service_id_of_program";

    // related data
    public static final String RELATED_DATA_ARG = "related_arg_data";
    public static final String RELATED_DATA_RECEIVED = "related_data_received";
    public static final String RELATED_DATA_MAIN = "related_data_main";


    /**
     * Most program keys share the program_detail_ prefix, but the category, channel signal, image
     * and channel number keys use only program_, so take keys from these constants rather than
     * building them from a prefix.
     */
    public static final String PROGRAM_AIRING_ID_KEY = "program_detail_airing_id_key";
    public static final String PROGRAM_ID_KEY = "program_detail_program_id_key";
    public static final String PROGRAM_TITLE_KEY = "program_detail_title_key";
    public static final String PROGRAM_SUBTITLE_KEY = "program_detail_subtitle_key";
    public static final String PROGRAM_AIRING_KEY = "program_detail_airing_key";
    public static final String PROGRAM_CATEGORY_L1_KEY = "program_category_L1_key";
    public static final String PROGRAM_CHANNEL_SIGNAL_KEY = "program_channel_signal_key";
    public static final String PROGRAM_IMAGE_URL_KEY = "program_image_url_key";
    public static final String PROGRAM_CHANNEL_NUMBER_KEY = "program_channel_number_key";

    public static final String CAST_DETAIL_ID_KEY = "cast_detail_id_key";

    /**
     * These keys all start with detail_ and end in _key.
     */
    public static final String DESCRIPTION_KEY = "detail_description_key";
    public static final String FROM_RECORDING_REMINDER_KEY = "detail_from_recording_reminder_key";
    public static final String NETWORK_NAME_KEY = "detail_network_name_key";
    public static final String GENRE_ID_KEY = "detail_genre_id_key";
    public static final String FIRST_AIRED_START_KEY = "detail_first_aired_start_key";
    public static final String FIRST_AIRED_END_KEY = "detail_first_aired_end_key";
    public static final String CONTRIBUTORS_KEY = "detail_contributors_key";

}
