/*
 * Groups resource ids from the generated R class under nested classes by kind, so code outside the
 * app package reads them from one place. Each field only copies an R value. The ids are assigned
 * by the resource build, so keep the field names rather than the numbers. The outer constructor is
 * private, and the groups hold only static constants.
 */
package com.draratro.tvsideview.common;

import com.draratro.tvsideview.R;

/**
 * The resource ids that code outside the app package (libraries, the EPG engine) shows, gathered
 * in one place by kind.
 */
public final class CommonStringIds {

    /**
     * Private, so the outer class cannot be instantiated.
     */
    private CommonStringIds() {
    }

    public static final class BooleanIds {
        /** True on phone-sized screens, false on tablets (values-sw600dp). */
        public static final int IS_PHONE = R.bool.common_is_phone;
    }

    public static final class StringIds {
        /**
         * Unit labels only; choosing GB or MB for a size is left to the caller.
         */
        public static final int UNIT_GB = R.string.common_unit_gb;
        public static final int UNIT_MB = R.string.common_unit_mb;
    }

    /**
     * Channel values are string resource ids, not channel id strings; resolve them before use.
     */
    public static final class Channels {
        /** Download and transfer notifications go to the wireless transfer channel. */
        public static final int DOWNLOAD = R.string.wireless_ad_help;
    }

    public static final class Colors {
        /**
         * A color resource id, not a color value; resolve it through resources before use.
         */
        public static final int ACCENT = R.color.accent_color_default;
    }

    /**
     * Besides genre names, this group holds initialisation, download, date and episode label
     * strings.
     */
    public static final class GenreStringIds {
        /**
         * Most DEWEY entries come as a SHORT and a DETAIL text for one outcome; NETWORK_ERROR has
         * only a detail text, and SUCCESS has a single text.
         */
        public static final int DEWEY_INITIALIZE_ERROR_DETAIL = R.string.common_dewey_initialize_error_detail;
        public static final int DEWEY_INITIALIZE_ERROR_SHORT = R.string.common_dewey_initialize_error_short;
        public static final int DEWEY_INITIALIZE_SUCCESS = R.string.common_dewey_initialize_success;
        public static final int DEWEY_NETWORK_ERROR_DETAIL = R.string.common_dewey_network_error_detail;
        public static final int DEWEY_ROOTED_DETAIL = R.string.common_dewey_rooted_detail;
        public static final int DEWEY_ROOTED_SHORT = R.string.common_dewey_rooted_short;
        public static final int DEWEY_TAMPERING_DETAIL = R.string.common_dewey_tampering_detail;
        public static final int DEWEY_TAMPERING_SHORT = R.string.common_dewey_tampering_short;
        public static final int DEWEY_USB_DEBUG_DETAIL = R.string.common_dewey_usb_debug_detail;
        public static final int DEWEY_USB_DEBUG_SHORT = R.string.common_dewey_usb_debug_short;
        /**
         * Single and multiple completion texts are separate resources; the caller picks one by
         * item count.
         */
        public static final int DOWNLOAD_DONE_MULTIPLE = R.string.common_download_done_multiple;
        public static final int DOWNLOAD_DONE_SINGLE = R.string.common_download_done_single;
        public static final int DOWNLOAD_ERROR_SINGLE = R.string.common_download_error_single;
        public static final int DOWNLOAD_PROGRESS_PERCENT = R.string.common_download_progress_percent;
        public static final int DOWNLOAD_PROGRESS_SUMMARY = R.string.common_download_progress_summary;
        /**
         * Ordered as text, so 10 to 15 come before 2; each field's number matches its resource
         * name.
         */
        public static final int GENRE_DISPLAY_1 = R.string.common_genre_display_1;
        public static final int GENRE_DISPLAY_10 = R.string.common_genre_display_10;
        public static final int GENRE_DISPLAY_11 = R.string.common_genre_display_11;
        public static final int GENRE_DISPLAY_12 = R.string.common_genre_display_12;
        public static final int GENRE_DISPLAY_13 = R.string.common_genre_display_13;
        public static final int GENRE_DISPLAY_14 = R.string.common_genre_display_14;
        public static final int GENRE_DISPLAY_15 = R.string.common_genre_display_15;
        public static final int GENRE_DISPLAY_2 = R.string.common_genre_display_2;
        public static final int GENRE_DISPLAY_3 = R.string.common_genre_display_3;
        public static final int GENRE_DISPLAY_4 = R.string.common_genre_display_4;
        public static final int GENRE_DISPLAY_5 = R.string.common_genre_display_5;
        public static final int GENRE_DISPLAY_6 = R.string.common_genre_display_6;
        public static final int GENRE_DISPLAY_7 = R.string.common_genre_display_7;
        public static final int GENRE_DISPLAY_8 = R.string.common_genre_display_8;
        public static final int GENRE_DISPLAY_9 = R.string.common_genre_display_9;
        public static final int GOOGLE_PLAY_SERVICE_UNAVAILABLE = R.string.common_google_play_service_unavailable;
        /**
         * WW_ entries are distinct resources even where their names are close: CHILDREN and
         * CHILDRENS, SPORT and SPORTS, NEWS and NEWS_AND_FACTUAL.
         */
        public static final int WW_ARTS = R.string.common_ww_arts;
        public static final int WW_CHILDREN = R.string.common_ww_children;
        public static final int WW_CHILDRENS = R.string.common_ww_childrens;
        public static final int WW_COMEDY = R.string.common_ww_comedy;
        public static final int WW_CURRENT_AFFAIRS = R.string.common_ww_current_affairs;
        public static final int WW_DOCUMENTARY = R.string.common_ww_documentary;
        public static final int WW_DRAMA = R.string.common_ww_drama;
        public static final int WW_EDUCATION = R.string.common_ww_education;
        public static final int WW_ENTERTAINMENT = R.string.common_ww_entertainment;
        public static final int WW_INFOTAINMENT = R.string.common_ww_infotainment;
        public static final int WW_LIFESTYLE = R.string.common_ww_lifestyle;
        public static final int WW_MOVIE = R.string.common_ww_movie;
        public static final int WW_MUSIC = R.string.common_ww_music;
        public static final int WW_NEWS = R.string.common_ww_news;
        public static final int WW_NEWS_AND_FACTUAL = R.string.common_ww_news_and_factual;
        public static final int WW_SOCIAL = R.string.common_ww_social;
        public static final int WW_SPECIAL = R.string.common_ww_special;
        public static final int WW_SPORT = R.string.common_ww_sport;
        public static final int WW_SPORTS = R.string.common_ww_sports;
        public static final int endedLabel = R.string.common_ended_label;
        public static final int episodeLabel = R.string.common_episode_label;
        /**
         * A second name for the same resource as episodeLabel; season_label likewise repeats
         * seasonLabel.
         */
        public static final int episode_label = R.string.common_episode_label;
        public static final int seasonLabel = R.string.common_season_label;
        public static final int season_label = R.string.common_season_label;
        public static final int startsInMinutesFormat = R.string.common_starts_in_minutes_format;
        public static final int thumbnailGenre = R.string.common_thumbnail_genre;
        public static final int thumbnailSubGenre = R.string.common_thumbnail_sub_genre;
        /**
         * today, tomorrow and yesterday are separate labels; choosing among them is left to the
         * caller.
         */
        public static final int today = R.string.common_today;
        public static final int tomorrow = R.string.common_tomorrow;
        public static final int untitled = R.string.common_untitled;
        public static final int yesterday = R.string.common_yesterday;
    }

    /** Tile image sizes and layouts (string ids; the keys of espresso model.Images). */
    public static final class TileLayout {
        /**
         * String ids whose text is the size key, not pixel dimensions held in code.
         */
        public static final int SIZE_135x75 = R.string.common_tile_size_135x75;
        public static final int SIZE_1920x1080 = R.string.common_tile_size_1920x1080;
        public static final int LAYOUT_SINGLE = R.string.common_tile_layout_single;
    }

    public static final class ImageStrings {
        /**
         * Array resources, read as arrays rather than as single strings.
         */
        public static final int SIZE_IDS = R.array.common_tile_size_ids;
        public static final int SIZE_ENGLISH_NAMES = R.array.common_tile_size_english_names;
        public static final int LAYOUT_IDS = R.array.common_tile_layout_ids;
    }

    public static final class XmlResources {
        /**
         * XML resources, opened as parsers rather than read as text.
         */
        public static final int ALIASES = R.xml.common_genre_aliases;
        public static final int GENRES_XML = R.xml.common_genres;
    }

    /** The attributes of one service entry of a search service list, read by KeywordServiceFactory. */
    public static final class ServiceStyleable {
        /**
         * The int[] of attribute ids for obtainStyledAttributes; the fields below are indexes into
         * the TypedArray it returns.
         */
        public static final int[] SERVICE_ATTRS = R.styleable.SearchService;
        public static final int ID = R.styleable.SearchService_serviceId;
        public static final int TITLE = R.styleable.SearchService_serviceTitle;
        public static final int ICON = R.styleable.SearchService_serviceIcon;
        public static final int ACTION = R.styleable.SearchService_serviceAction;
        public static final int PRIORITY = R.styleable.SearchService_servicePriority;
        public static final int HAS_MORE = R.styleable.SearchService_serviceHasMore;
    }

    /** The search service list that CsxCommon builds the keyword services from. */
    public static final class SearchServices {
        /**
         * An XML resource that shares its base name with the raw resource in ServiceListFile; the
         * two are separate resources.
         */
        public static final int SERVICE_LIST_XML = R.xml.css_service_list;
    }

    /** The service list file of the CSS search (ServiceListGetter): raw JSON text of the services. */
    public static final class ServiceListFile {
        /**
         * A raw resource, opened as a stream and read as text.
         */
        public static final int RESOURCE_ID = R.raw.css_service_list;
    }
}
