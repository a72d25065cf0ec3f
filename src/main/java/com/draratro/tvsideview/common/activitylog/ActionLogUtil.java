/*
 * Defines the string keys, enum codes and static helpers that turn app state into the values
 * written to TV action-log events. Callers pass in raw data such as signal-source names,
 * broadcasting types, integer codes, booleans, channel counts, dates, area codes and device
 * records. Converters such as toSignalSource, toBroadcastType, toTabIdByName, toIso3CountryCode
 * and formatUtcDate normalize that data into the enum constants and strings defined here. The
 * create* builders then copy the normalized values into content-info objects from the action-log
 * format library, usually setting a field only when its input is non-empty. The helpers keep no
 * state between calls; PlayDeviceInfo holds public fields that its constructor fills once from a
 * DeviceRecord.
 */
package com.draratro.tvsideview.common.activitylog;

import android.text.TextUtils;
import android.view.WindowManager;

import com.draratro.csx.bda.actionlog.format.tvs.content.TVSAdContentInfo;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSDeviceContentInfo;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSDradaTecContentInfo;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSTVProgramContentInfo;
import com.draratro.tvsideview.common.devicerecord.AreaCode;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.txp.data.NetworkType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;

public class ActionLogUtil {
    /**
     * The key constants are plain strings. From here through IS_RA_REGISTERED_KEY they are
     * camelCase, and from ODEKAKE_KEY on they are snake_case, so a new key's spelling has to
     * follow whichever set the receiving event uses.
     */
    public static final String REG_TYPE_KEY = "regType";
    public static final String CLIENT_TYPE_KEY = "clientType";
    public static final String DEVICE_TYPE_KEY = "deviceType";
    public static final String DEVICE_TYPE_NAME_KEY = "deviceTypeName";
    public static final String ACCESS_NETWORK_TYPE_KEY = "accessNetworkType";
    public static final String DMS_DEVICE_KEY = "dmsDevice";
    public static final String OPERATION_TYPE_KEY = "operationType";
    public static final String ERROR_DOMAIN_KEY = "errorDomain";
    public static final String EULA_PP_URL_KEY = "eulaPpUrl";
    public static final String REGISTER_DATE_KEY = "registerDate";
    public static final String IS_RA_REGISTERED_KEY = "isRaRegisterd";
    public static final int DEFAULT_LIMIT = 30;
    /**
     * Five constants in this block hold the same "unknown" string. orUnknown returns
     * UNKNOWN_VALUE, firstNonEmpty returns UNKNOWN_STRING and createDeviceContentInfo uses
     * UNKNOWN_MODEL_NAME, so changing one of them changes only that caller's fallback.
     */
    public static final String UNKNOWN_VALUE = "unknown";
    public static final String UNKNOWN_STRING = "unknown";
    public static final String UNKNOWN_MODEL_NAME = "unknown";
    /**
     * toIso3CountryCode returns this when it can't get a three-letter country: a null area code,
     * an empty ISO3 result, or a MissingResourceException from Locale.
     */
    public static final String NO_COUNTRY_CODE = "XXX";
    public static final String UNKNOWN_TYPE = "unknown";
    public static final String UNKNOWN_PLAYBACK_ENV = "unknown";
    public static final String ODEKAKE_KEY = "odekake";
    public static final String PLAYBACK_ENV_KEY = "playback_env";
    public static final String SOURCE_DEVICE_TYPE_KEY = "source_device_type";
    public static final String ERROR_DOMAIN_LOG_KEY = "error_domain";
    public static final String ERROR_CODE_KEY = "error_code";
    public static final String LINK_URL_KEY = "link_url";
    public static final String SOUND_KEY = "sound";
    public static final String DEVICES_KEY = "devices";
    public static final String COUNTRY_KEY = "country";
    public static final String PROVIDER_KEY = "provider";
    public static final String SIZE_X_KEY = "size_x";
    public static final String SIZE_Y_KEY = "size_y";
    public static final String DENSITY_DPI_KEY = "density_dpi";
    public static final String DENSITY_X_KEY = "density_x";
    public static final String DENSITY_Y_KEY = "density_y";
    public static final String HW_KEYBOARD_KEY = "hw_keybord";
    public static final String SELECT_KEY = "select";
    public static final String CH_NAME_KEY = "ch_name";
    public static final String CH_NUM_KEY = "ch_num";
    public static final String SCREEN_KEY = "screen";
    public static final String EXECUTE_TYPE_KEY = "execute_type";
    public static final String NOTIFY_KEY = "notify";
    public static final String HOUR_KEY = "hour";
    public static final String MINUTE_KEY = "minute";
    public static final String NOTIFICATION_KEY = "notification";
    public static final String TODAYS_POPULAR_PROGRAMS_KEY = "today's_popular_programs";
    public static final String NEWS_KEY = "news";
    public static final String NOTICE_FROM_APP_KEY = "notice_from_app";
    public static final String TONE_KEY = "tone";
    public static final String VIBRATION_KEY = "vibration";
    public static final String LED_KEY = "led";
    /**
     * This key and the other notification-related keys above are plain strings, which callers pair
     * with values such as those produced by toOnOffValue.
     */
    public static final String MOVIE_AD_AUTO_PLAY_KEY = "movie_ad_auto_play";

    /**
     * toScreenStatus picks a constant from a channel count. A count of 0 or below gives
     * SCREEN_STATUS_CHANNELS_EMPTY, and getId returns the string that is logged.
     */
    public enum ScreenStatus {
        SCREEN_STATUS_CHANNELS_EXIST("channels_exist"),
        SCREEN_STATUS_CHANNELS_EMPTY("channels_empty")
        ;
        private final String mId;
        private ScreenStatus(String id) {
            mId = id;
        }
        public String getId() {
            return mId;
        }
        /**
         * Builds a new array on every call, in declaration order, so a caller that sorts or
         * overwrites the result doesn't affect later callers.
         */
        public static ScreenStatus[] getAll() {
            return new ScreenStatus[] {
                    SCREEN_STATUS_CHANNELS_EXIST, SCREEN_STATUS_CHANNELS_EMPTY
            };
        }
    }

    /**
     * Tab identifiers that toTabIdByName, toTabIdFromNetworkType and toTabIdFromScreen produce.
     * Each of them returns TAB_UNKNOWN for input it doesn't recognize.
     */
    public enum TabId {
        TAB_UNKNOWN("unknown"),
        TAB_INFORMATION("information"),
        TAB_RELATED("related"),
        TAB_ODEKAKE("service_odekake"),
        TAB_LOCAL_VIDEO("service_local_video"),
        TAB_APPS("apps"),
        TAB_FREE_CURSOR("freecursor"),
        TAB_FULL_REMOTE("fullremote"),
        TAB_SIMPLE_REMOTE("simpleremote"),
        TAB_TEXT_INPUT("textinput"),
        /**
         * These six ids use the same strings as BroadcastType DIGITAL, BS, CS, BS4K, CS4K and SKP,
         * so a tab and a broadcast type for the same service log identical text.
         */
        TAB_JP_TERR_DIGITAL("dtb"),
        TAB_JP_BS("bsd"),
        TAB_JP_CS("csd"),
        TAB_JP_BS4K("bsd4k8k"),
        TAB_JP_CS4K("csd4k8k"),
        TAB_JP_SKP("skp")
        ;
        private final String mId;
        private TabId(String id) {
            mId = id;
        }
        public String getId() {
            return mId;
        }
        /**
         * TAB_UNKNOWN comes first here, so code that treats the array positionally sees the
         * fallback at index 0.
         */
        public static TabId[] getAll() {
            return new TabId[] {
                TAB_UNKNOWN,
                TAB_INFORMATION, TAB_RELATED, TAB_ODEKAKE, TAB_LOCAL_VIDEO, TAB_APPS,
                TAB_FREE_CURSOR, TAB_FULL_REMOTE, TAB_SIMPLE_REMOTE, TAB_TEXT_INPUT,
                TAB_JP_TERR_DIGITAL, TAB_JP_BS, TAB_JP_CS, TAB_JP_BS4K, TAB_JP_CS4K, TAB_JP_SKP
            };
        }

    }

    /**
     * Has no string value, unlike its neighbours; PlayDeviceInfo only compares it to decide
     * whether the device record is read at all.
     */
    public enum PlayLocation {
        PLAY_ON_MOBILE,
        PLAY_ON_OTHER_DEVICE,
        ;
        public static PlayLocation[] getAll() {
            return new PlayLocation[] {
                    PLAY_ON_MOBILE, PLAY_ON_OTHER_DEVICE,
            };
        }
    }

    /**
     * Derived facts about where playback happens. cid, deviceTypeName and regionName are computed
     * from playLocation and deviceRecord instead of being passed in.
     */
    public static class PlayDeviceInfo {
        public String screenStatus;
        public PlayLocation playLocation;
        public DeviceRecord deviceRecord;
        /**
         * Stays null when playback is on the mobile or there is no record; otherwise it is never
         * empty, because orUnknown replaces an empty or null cid with "unknown".
         */
        public String cid;
        public String deviceTypeName;
        /**
         * Holds the name() of the record's region, or stays null when getRegion() returns null.
         */
        public String regionName;

        /**
         * The derived fields are loaded once here. If a caller later assigns playLocation or
         * deviceRecord through the public fields, cid, deviceTypeName and regionName keep their
         * old values until loadDeviceInfo is called again.
         */
        public PlayDeviceInfo(String screenStatus, PlayLocation playLocation, DeviceRecord deviceRecord) {
            this.screenStatus = screenStatus;
            this.playLocation = playLocation;
            this.deviceRecord = deviceRecord;
            loadDeviceInfo();
        }

        public String getRegionName() {
            return regionName;
        }

        public String getCid() {
            return cid;
        }

        public String getDeviceTypeName() {
            return deviceTypeName;
        }

        /**
         * It is final because the constructor calls it, so a subclass can't override a method that
         * runs before its own fields are set. Re-running it never clears fields: after switching
         * to PLAY_ON_MOBILE, the values from the earlier load remain.
         */
        public final void loadDeviceInfo() {
            if (playLocation != PlayLocation.PLAY_ON_MOBILE && deviceRecord != null) {
                cid = orUnknown(deviceRecord.getCid());
                // Uses the same category lookup as getDeviceCategory, so the name matches what
                // createDeviceContentInfo records for the same record.
                deviceTypeName = DeviceCategory.getDeviceCategoryName(deviceRecord);
                // Checks getRegion() for null before calling name() on it, so a record without a
                // region leaves regionName untouched instead of throwing.
                if (deviceRecord.getRegion() != null) {
                    regionName = deviceRecord.getRegion().name();
                }
            }
        }
    }

    /**
     * Screen identifiers; getId returns the snake_case string recorded for the screen.
     */
    public static enum ScreenId {
        SCREEN_EPG("epg"),
        SCREEN_TOPPICKS("toppicks"),
        SCREEN_DEVICE_REGISTRATION_DIALOG("recommend_device_registration_dialog"),
        SCREEN_EULA_PP_UPDATE_DIALOG("eula_pp_update_dialog"),
        SCREEN_MENU_ON_EPG("menu_on_epg"),
        SCREEN_BUTTON_ON_EPG("button_on_epg"),
        SCREEN_DEMOGRAPHIC_INITIAL("initial_demographic"),
        SCREEN_DEMOGRAPHIC_UPDATE("update_demographic"),
        SCREEN_DEMOGRAPHIC_SETTINGS("settings_demographic"),
        SCREEN_CHANNEL_SETTINGS_DIALOG("channel_setting_dialog"),
        SCREEN_SG25_ACCOUNT_SETTING("account_settings"),
        SCREEN_IP_REGISTER_DIALOG("ip_register_dialog"),
        SCREEN_WEAR_REMOTE("wear_remote"),
        SCREEN_WEAR_EPG("wear_epg"),
        SCREEN_NEARBY_NOTIFICATION_REMOTE("nearby_notification_remote"),
        ;
        private final String mId;
        private ScreenId(String id) {
            mId = id;
        }
        public String getId() {
            return mId;
        }
        /**
         * The returned array follows declaration order and is new on each call.
         */
        public static ScreenId[] getAll() {
            return new ScreenId[] {
                    SCREEN_EPG, SCREEN_TOPPICKS, SCREEN_DEVICE_REGISTRATION_DIALOG,
                    SCREEN_EULA_PP_UPDATE_DIALOG,
                    SCREEN_MENU_ON_EPG, SCREEN_BUTTON_ON_EPG,
                    SCREEN_DEMOGRAPHIC_INITIAL, SCREEN_DEMOGRAPHIC_UPDATE, SCREEN_DEMOGRAPHIC_SETTINGS,
                    SCREEN_CHANNEL_SETTINGS_DIALOG,
                    SCREEN_SG25_ACCOUNT_SETTING, SCREEN_IP_REGISTER_DIALOG,
                    SCREEN_WEAR_REMOTE, SCREEN_WEAR_EPG, SCREEN_NEARBY_NOTIFICATION_REMOTE
            };
        }
    }

    /**
     * Identifies how a screen was reached, recorded as the string from getId.
     */
    public static enum StartFrom {
        START_FROM_LEGACY("legacy"),
        START_FROM_NOTIFICATION("notification"),
        START_FROM_PORTAL_URL("portal_url"),
        START_FROM_VIDEO_PLACE_HOLDER("video_ph")
        ;

        private final String mId;
        private StartFrom(String id) {
            mId = id;
        }
        public String getId() {
            return mId;
        }
        public static StartFrom[] getAll() {
            return new StartFrom[] {
                    START_FROM_LEGACY, START_FROM_NOTIFICATION, START_FROM_PORTAL_URL,
                    START_FROM_VIDEO_PLACE_HOLDER
            };
        }
    }

    /**
     * Button identifiers grouped by purpose, with blank lines separating the groups. The values
     * are lowercase snake_case except the two with the SG25 prefix, which keep their capitals.
     */
    public static enum ButtonId {
        WATCH("watch"),
        REC("rec"),
        PLAY("play"),

        START_TRIAL("start_trial"),
        GO_STORE("go_store"),

        REGISTER("register"),

        POWER("power"),
        CH("ch"),
        VOL("vol"),
        REMOTE("remote"),

        TOPPICKS_ICON("toppicks_icon"),
        CROSS_SERVICE_SEARCH_ICON("cross_service_search_icon"),
        EPG_ICON("epg_icon"),
        NOW_BUTTON("now_button"),
        GENRE_COLOR_SET("genre_color_set"),
        CHANNEL_SETTING("channel_setting"),

        ACCEPT("accept"),

        OK_BTN("ok_btn"),
        SETUP_BTN("setup_btn"),
        NEVER_SHOW_BTN("never_show_btn"),

        SG25_MY_ACCOUNT_URL("SG25_my_account_url"),
        SG25_SIGN_OUT("SG25_sign_out"),

        WEAR_EPG("wear_epg"),

        ;

        private final String mId;
        private ButtonId(String id) {
            mId = id;
        }
        public String getId() {
            return mId;
        }
        /**
         * Lists the constants group by group in declaration order. A new constant has to be added
         * here as well as above, because this array is built by hand rather than from values().
         */
        public static ButtonId[] getAll() {
            return new ButtonId[] {
                    WATCH, REC, PLAY,
                    START_TRIAL, GO_STORE,
                    REGISTER,
                    POWER, CH, VOL, REMOTE,
                    TOPPICKS_ICON, CROSS_SERVICE_SEARCH_ICON, EPG_ICON, NOW_BUTTON,
                    GENRE_COLOR_SET, CHANNEL_SETTING,
                    ACCEPT,
                    OK_BTN, SETUP_BTN, NEVER_SHOW_BTN,
                    SG25_MY_ACCOUNT_URL, SG25_SIGN_OUT,
                    WEAR_EPG
            };
        }
    }

    /**
     * Has getValue like the ValueHolder enums but doesn't implement that interface, so it can't be
     * passed where a ValueHolder is expected.
     */
    public static enum RotationType {
        LANDSCAPE("landscape"),
        PORTRAIT("portrait"),
        UNKNOWN("unknown")
        ;

        private final String mValue;
        private RotationType(String value) {
            mValue = value;
        }
        public String getValue() {
            return mValue;
        }
        public static RotationType[] getAll() {
            return new RotationType[] {
                    LANDSCAPE, PORTRAIT, UNKNOWN
            };
        }
    }

    /**
     * The ids mix digit strings and a word. There is no getter; mId has no access modifier, so
     * only code in this package can read it.
     */
    public static enum ApplicationID {
        facebook("10"),
        yahoojp("14"),

        mdcim("sony_account"),
        ;

        final String mId;
        private ApplicationID(String id) {
            mId = id;
        }
        public static ApplicationID[] getAll() {
            return new ApplicationID[] {
                    facebook, yahoojp, mdcim
            };
        }
    }

    /**
     * Has a single constant, so getAll returns a one-element array.
     */
    public static enum XperiaGeneration {
        VIDEO_INTEGRATED("video_integrated"),
        ;
        private final String mId;
        private XperiaGeneration(String id) {
            mId = id;
        }
        public String getId() {
            return mId;
        }
        public static XperiaGeneration[] getAll() {
            return new XperiaGeneration[] {
                    VIDEO_INTEGRATED
            };
        }
    }

    /**
     * The first four ids are digit strings and the rest are words. Nothing here converts between
     * the two forms, so each id is recorded exactly as written.
     */
    public static enum ErrorFunctionId {

        REGISTER_ERROR("40000"),
        RECONNECT_ERROR("40001"),
        DISCOVER_ERROR("40002"),
        WOL_ERROR("40003"),
        REC_RESERVATION_ERROR("rec_reservation_error"),
        WATCH_RESERVATION_ERROR("watch_reservation_error"),
        REMOTE_PLAY_ERROR("sony_player_error"),

        EULAPP_RESPONSE_STATUS_TIMEOUT("eulapp_response_timeout"),
        EULAPP_RESPONSE_IO_EXCEPTION("eulapp_response_io_exception"),
        EULAPP_PAGE_LOAD_ERROR("eulapp_page_load_error"),

        PLAYBACK_SEQUENCE_ERROR("playback_sequence"),

        EXPIREINFO_ERROR("expireinfo_error"),

        TELEPATHY_INITIALIZE("telepathy_initialize"),
        ;

        /**
         * Has no access modifier and no getter, so only code in the same package can read the id.
         */
        final String mErrorFunctionId;
        private ErrorFunctionId(String errorFunctionId) {
            mErrorFunctionId = errorFunctionId;
        }
        public static ErrorFunctionId[] getAll() {
            return new ErrorFunctionId[] {
                REGISTER_ERROR, RECONNECT_ERROR, DISCOVER_ERROR, WOL_ERROR,
                REC_RESERVATION_ERROR, WATCH_RESERVATION_ERROR, REMOTE_PLAY_ERROR,
                EULAPP_RESPONSE_STATUS_TIMEOUT, EULAPP_RESPONSE_IO_EXCEPTION, EULAPP_PAGE_LOAD_ERROR,
                PLAYBACK_SEQUENCE_ERROR, EXPIREINFO_ERROR, TELEPATHY_INITIALIZE,
            };
        }
    }

    /**
     * Setting identifiers: most are digit strings, while the last three are words or camelCase
     * names. getId returns them unchanged.
     */
    public static enum ConfigureSettingId {
        APPLICATION_SETTINGS("30000"),
        DEVICELIST_INFO("30001"),
        EPG_SETTINGS("30002"),
        DEVICE_SETTINGS("30004"),

        EPG_FAVORITE_SETTINGS("30008"),

        CHANNEL_SETTINGS_SYNC_FROM("30012"),
        CHANNEL_SETTINGS_SET_TO("30013"),

        CHANGE_DEFAULT_FEATURE("30014"),

        POPULAR_NOTIFICATION_SETTING("30015"),

        NOTIFICATION_SETTINGS_INFO("notification_settings_info"),

        MOVIE_AD_DEVICE_SETTING_CHOOSE("deviceSettingChoose"),
        MOVIE_AD_DEVICE_SETTING_START_UP_APP("deviceSettingStartUpApp"),

        ;

        private final String mId;
        private ConfigureSettingId(String id) {
            mId = id;
        }
        public String getId() {
            return mId;
        }
        public static ConfigureSettingId[] getAll() {
            return new ConfigureSettingId[] {
                APPLICATION_SETTINGS, DEVICELIST_INFO, EPG_SETTINGS, DEVICE_SETTINGS,
                EPG_FAVORITE_SETTINGS,
                CHANNEL_SETTINGS_SYNC_FROM, CHANNEL_SETTINGS_SET_TO,
                CHANGE_DEFAULT_FEATURE,
                POPULAR_NOTIFICATION_SETTING,
                NOTIFICATION_SETTINGS_INFO,
                MOVIE_AD_DEVICE_SETTING_CHOOSE, MOVIE_AD_DEVICE_SETTING_START_UP_APP
            };
        }
    }

    /**
     * Keys for fields inside report events. SUBTITLE_DEVICE_TYPE_NAME and
     * TIMERERROR_DEVICE_TYPE_NAME both use DEVICE_TYPE_NAME_KEY, so getId returns "deviceTypeName"
     * for both, and only the constant itself tells them apart.
     */
    public static enum ReportInfoKey {
        BROADCASTING_TYPE("broadcasting_type"),
        BUTTON_TYPE("button_type"),
        GROUP_STATUS("group_status"),
        ODEKAKE_FORMAT("odekake_format"),
        DTCP_IDU("dtcp_idu"),
        PLAY_STATUS("play_status"),
        TALKBACK_VOICEOVER("talkback_voiceover"),
        SUBTITLE_TYPE("subtitle_type"),
        SUBTITLE_DEVICE_TYPE_NAME(DEVICE_TYPE_NAME_KEY),
        TIMERERROR_DEVICE_TYPE_NAME(DEVICE_TYPE_NAME_KEY),
        PLAYSPEED_TYPE("playspeed"),
        PICTURE_QUALITY("picture_quality")
        ;

        private final String mId;
        private ReportInfoKey(String id) {
            mId = id;
        }
        public String getId() {
            return mId;
        }
        public static ReportInfoKey[] getAll() {
            return new ReportInfoKey[] {
                    BROADCASTING_TYPE,
                    BUTTON_TYPE,
                    GROUP_STATUS,
                    ODEKAKE_FORMAT,
                    DTCP_IDU,
                    PLAY_STATUS,
                    TALKBACK_VOICEOVER,
                    SUBTITLE_TYPE,
                    SUBTITLE_DEVICE_TYPE_NAME,
                    TIMERERROR_DEVICE_TYPE_NAME,
                    PLAYSPEED_TYPE,
                    PICTURE_QUALITY
            };
        }
    }

    /**
     * Report event names. Most are lowercase snake_case, but the three ids built around TimerError
     * and TuneError keep their mixed case exactly as written.
     */
    public static enum ReportInfoId {
        TAP_SELECT_DESELECT_ALL_CHANNELS_BUTTON("tap_select_deselect_all_channels_button"),
        TAP_SELECT_RECORDEDLIST_GROUP_MENU("tap_select_recordedlist_group_menu"),
        SET_DTCP_KEY("set_dtcp_key"),
        USCATV_MOBILE_VIEW_PLAY("uscatv_mobile_view_play"),
        USCATV_CRACKLE_MOBILE_VIEW_PLAY("uscatv_crackle_mobile_view_play"),
        ACCESSIBILITY("accessibility"),
        SUBTITLE_START_SETTING("subtitle_play_start_setting"),
        SUBTITLE_CHANGE_SETTING("subtitle_change_setting"),
        TIMERERROR_4K_BRAVIA("TimerError_4K_BRAVIA"),
        TUNERERROR_4K_BRAVIA("TuneError_4K_BRAVIA"),
        TIMERERROR_SKP_BRAVIA("TimerError_SKP_BRAVIA"),
        PLAYSPEED_CHANGE_SETTING("playspeed_change_setting"),
        ODEKAKE_PLAY_START("odekake_play_start"),

        TRANSFER_RESULT("transfer_result"),
        PROMOTION("promotion"),
        NPS_ANSWER("nps_answer"),
        NPS_ALERT("nps_alert");

        private final String mId;
        private ReportInfoId(String id) {
            mId = id;
        }
        public String getId() {
            return mId;
        }
        /**
         * Lists all seventeen constants in declaration order in a new array.
         */
        public static ReportInfoId[] getAll() {
            return new ReportInfoId[] {
                TAP_SELECT_DESELECT_ALL_CHANNELS_BUTTON,
                TAP_SELECT_RECORDEDLIST_GROUP_MENU,
                SET_DTCP_KEY,
                USCATV_MOBILE_VIEW_PLAY,
                USCATV_CRACKLE_MOBILE_VIEW_PLAY,
                ACCESSIBILITY,
                SUBTITLE_START_SETTING,
                SUBTITLE_CHANGE_SETTING,
                TIMERERROR_4K_BRAVIA,
                TUNERERROR_4K_BRAVIA,
                TIMERERROR_SKP_BRAVIA,
                PLAYSPEED_CHANGE_SETTING,
                ODEKAKE_PLAY_START,
                TRANSFER_RESULT,
                PROMOTION,
                NPS_ANSWER,
                NPS_ALERT
            };
        }
    }

    /**
     * What the user did with the survey (NPS), reported as an NPS_ALERT event.
     */
    public static enum NPSAlertEvent {
        CLICK_QUESTIONS_CANCEL("click_questions_cancel");

        private final String mId;
        private NPSAlertEvent(String id) {
            mId = id;
        }
        public String getId() {
            return mId;
        }
    }

    /**
     * CANNOT_PLAY's value ends with an underscore, and getValue returns it exactly that way.
     */
    public static enum MobileViewPlayStatus {
        NOT_SIGNED_IN("not_sign_in"),
        CANNOT_PLAY("cannot_play_"),
        CAN_PLAY("can_play")

        ;

        private final String mValue;
        private MobileViewPlayStatus(String value) {
            mValue = value;
        }
        public String getValue() {
            return mValue;
        }
        public static MobileViewPlayStatus[] getAll() {
            return new MobileViewPlayStatus[] {
                    NOT_SIGNED_IN, CANNOT_PLAY, CAN_PLAY

            };
        }
    }

    /**
     * Has the same three values as MobileViewPlayStatus. The two are separate types, so a
     * parameter typed as one won't accept the other.
     */
    public static enum VodMobileViewPlayStatus {
        NOT_SIGNED_IN("not_sign_in"),
        CANNOT_PLAY("cannot_play_"),
        CAN_PLAY("can_play")

        ;

        private final String mValue;
        private VodMobileViewPlayStatus(String value) {
            mValue = value;
        }
        public String getValue() {
            return mValue;
        }
        public static VodMobileViewPlayStatus[] getAll() {
            return new VodMobileViewPlayStatus[] {
                    NOT_SIGNED_IN, CANNOT_PLAY, CAN_PLAY

            };
        }
    }

    /**
     * getValue returns a boxed Integer, 0 for CANCELLATION and 1 for RESERVATION.
     */
    public static enum ReservationFlag {
        CANCELLATION(0),
        RESERVATION(1)

        ;

        private Integer value;
        private ReservationFlag(Integer value) {
            this.value = value;
        }
        public Integer getValue() {
            return value;
        }
        public static ReservationFlag[] getAll() {
            return new ReservationFlag[] {
                    CANCELLATION, RESERVATION

            };
        }
    }

    /**
     * Most values here are human-readable phrases with spaces and capitals, for example "Let's
     * watch". The last eight are snake_case and describe device-list and link states.
     */
    public static enum Placement {
        RECORDED_PROGRAMS_LIST("Recorded programs list"),
        CSS("CSS"),
        MY_KEYWORD("My Keyword"),
        OTHER("Other"),
        RELATED_CONTENT("Related Content"),
        DUX_MOSTVIEWED("DUX MostViewed"),
        DUX_RANKING("DUX Ranking"),
        DUX_YML("DUX YML"),
        EPG("EPG"),
        LETS_WATCH("Let's watch"),
        NEWS_FEED("News Feed"),
        NICE_LIST("Nice List"),
        DETAIL_CONTENT("Detail Content"),
        NOW_WATCHING_BAR("Now Watching Bar"),
        OTHER_APPLICATION("Other Application"),
        WATCH_NOW("Watch Now"),
        DUX_POPULAR("DUX Popular"),
        RECORDED_CONTENT("Recorded Content"),
        TRANSFERRED_CONTENT("Transferred Content"),
        SPECIAL_CONTENT("Special Content"),
        TOC_JUMP("Toc Jump"),
        WATCHMI("Watchmi"),
        TOPPICKS_FIRST_LAYER("Toppicks First Layer"),
        TOPPICKS_SECOND_LAYER("Toppicks Second Layer"),
        DEVICE_EMPTY("device_empty"),
        DEVICE_NOT_EMPTY("device_not_empty"),
        NEW_DEVICE_LINK_TAPPED("new_device_link_tapped"),
        NEW_DEVICE_NOT_TAPPED("new_device_not_tapped"),
        REGISTERED_DEVICE_LINK_TAPPED("registered_device_link_tapped"),
        REGISTERED_DEVICE_NOT_TAPPED("registered_device_not_tapped"),
        CONNECTION_SEQUENCE_LINK_TAPPED("connection_sequence_link_tapped"),
        CONNECTION_SEQUENCE_NOT_TAPPED("connection_sequence_not_tapped")

        ;

        private String value;
        private Placement(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
        /**
         * The array follows declaration order across all thirty-two constants.
         */
        public static Placement[] getAll() {
            return new Placement[] {
                    RECORDED_PROGRAMS_LIST,
                    CSS,
                    MY_KEYWORD,
                    OTHER,
                    RELATED_CONTENT,
                    DUX_MOSTVIEWED,
                    DUX_RANKING,
                    DUX_YML,
                    EPG,
                    LETS_WATCH,
                    NEWS_FEED,
                    NICE_LIST,
                    DETAIL_CONTENT,
                    NOW_WATCHING_BAR,
                    OTHER_APPLICATION,
                    WATCH_NOW,
                    DUX_POPULAR,
                    RECORDED_CONTENT,
                    TRANSFERRED_CONTENT,
                    SPECIAL_CONTENT,
                    TOC_JUMP,
                    WATCHMI,
                    TOPPICKS_FIRST_LAYER,
                    TOPPICKS_SECOND_LAYER,
                    DEVICE_EMPTY,
                    DEVICE_NOT_EMPTY,
                    NEW_DEVICE_LINK_TAPPED,
                    NEW_DEVICE_NOT_TAPPED,
                    REGISTERED_DEVICE_LINK_TAPPED,
                    REGISTERED_DEVICE_NOT_TAPPED,
                    CONNECTION_SEQUENCE_LINK_TAPPED,
                    CONNECTION_SEQUENCE_NOT_TAPPED

            };
        }
    }

    /**
     * getValue returns 0 for UNLIKE and 1 for LIKE as a boxed Integer.
     */
    public static enum LikeFlag {
        UNLIKE(0),
        LIKE(1)

        ;

        private Integer value;
        private LikeFlag(Integer value) {
            this.value = value;
        }
        public Integer getValue() {
            return value;
        }
        public static LikeFlag[] getAll() {
            return new LikeFlag[] {
                    UNLIKE, LIKE

            };
        }
    }

    /**
     * Two-state quality marker recorded as "hd" or "not_hd".
     */
    public static enum OdekakePictureQuality {
        HD("hd"),
        NOT_HD("not_hd")

        ;

        private final String mValue;
        private OdekakePictureQuality(String value) {
            mValue = value;
        }
        public String getValue() {
            return mValue;
        }
        public static OdekakePictureQuality[] getAll() {
            return new OdekakePictureQuality[] {
                    HD, NOT_HD

            };
        }
    }

    /**
     * Implements ValueHolder. Its Integer getValue satisfies the interface's Object getValue
     * through a covariant return type.
     */
    public static enum ConnectFlag implements ValueHolder {
        NOT_CONNECTED(0),
        CONNECTED(1)

        ;

        private Integer value;
        private ConnectFlag(Integer value) {
            this.value = value;
        }
        public Integer getValue() {
            return value;
        }
        public static ConnectFlag[] getAll() {
            return new ConnectFlag[] {
                    NOT_CONNECTED, CONNECTED

            };
        }
    }

    /**
     * Each value embeds its constant's name in lowercase, except PLAYSPEED_NORMAL, whose value
     * keeps "NORMAL" in capitals.
     */
    public static enum PlaySpeedValue {
        PLAYSPEED_70("playspeed_70"),
        PLAYSPEED_NORMAL("playspeed_NORMAL"),
        PLAYSPEED_130("playspeed_130"),
        PLAYSPEED_150("playspeed_150"),
        PLAYSPEED_200("playspeed_200"),
        ;

        private final String mValue;
        private PlaySpeedValue(String value) {
            mValue = value;
        }
        public String getValue() {
            return mValue;
        }
        public static PlaySpeedValue[] getAll() {
            return new PlaySpeedValue[] {
                    PLAYSPEED_70, PLAYSPEED_NORMAL, PLAYSPEED_130, PLAYSPEED_150, PLAYSPEED_200
            };
        }
    }

    /**
     * UNKNOWN takes its string from UNKNOWN_PLAYBACK_ENV. That is a compile-time constant, so it
     * can be referenced in an enum constant's argument.
     */
    public static enum PlaybackEnv {
        ODEKAKE("odekake"),
        LAN_REC("lan_rec"),
        LAN_LIVE("lan_live"),
        WAN_REC("wan_rec"),
        WAN_LIVE("wan_live"),
        NON_CONNECT_REC("non_connect_rec"),
        NON_CONNECT_LIVE("non_connect_live"),
        STREAMING("streaming"),
        UNKNOWN(UNKNOWN_PLAYBACK_ENV),
        ;

        private final String mValue;
        private PlaybackEnv(String value) {
            mValue = value;
        }
        public String getValue() {
            return mValue;
        }
        public static PlaybackEnv[] getAll() {
            return new PlaybackEnv[] {
                    ODEKAKE, LAN_REC, LAN_LIVE, WAN_REC, WAN_LIVE,
                    NON_CONNECT_REC, NON_CONNECT_LIVE, STREAMING, UNKNOWN
            };
        }
    }

    /**
     * Two causes recorded as "invalid" or "expired" through getValue.
     */
    public static enum ExpireInfoErrorCause {
        INVALID("invalid"),
        EXPIRED("expired");
        ;
        private final String mValue;
        private ExpireInfoErrorCause(String value) {
            mValue = value;
        }
        public String getValue() {
            return mValue;
        }
        public static ExpireInfoErrorCause[] getAll() {
            return new ExpireInfoErrorCause[] {
                    INVALID, EXPIRED

            };
        }
    }

    /**
     * getSubtitleTypeValue maps the levels 0, 1 and 2 to these constants in order.
     */
    public static enum SubtitleType {
        OFF("off"),
        SUBTITLE1("subtitle_1"),
        SUBTITLE2("subtitle_2"),
        ;

        private final String mValue;
        private SubtitleType(String value) {
            mValue = value;
        }
        public String getValue() {
            return mValue;
        }
        public static SubtitleType[] getAll() {
            return new SubtitleType[] {
                OFF, SUBTITLE1, SUBTITLE2
            };
        }
    }

    /**
     * The String value repeats the constant's name, so getValue and name() give the same text.
     */
    public static enum Type implements ValueHolder {
        TYPE_DLNA("TYPE_DLNA"),
        TYPE_DLF("TYPE_DLF"),
        TYPE_MAINUNIT("TYPE_MAINUNIT")

        ;

        private String value;
        private Type(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
        public static Type[] getAll() {
            return new Type[] {
                    TYPE_DLNA, TYPE_DLF, TYPE_MAINUNIT

            };
        }
    }

    /**
     * Like Type, each value equals the constant's name.
     */
    public static enum TuneProtocol implements ValueHolder {
        CHANNEL_URI("CHANNEL_URI"),
        CHANNEL_NUM("CHANNEL_NUM")

        ;

        private String value;
        private TuneProtocol(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
        public static TuneProtocol[] getAll() {
            return new TuneProtocol[] {
                    CHANNEL_URI, CHANNEL_NUM

            };
        }
    }

    /**
     * Each value equals the constant's name, for example "OUTPUT_TYPE_SELF".
     */
    public static enum OutputType implements ValueHolder {
        OUTPUT_TYPE_SELF("OUTPUT_TYPE_SELF"),
        OUTPUT_TYPE_DLNA("OUTPUT_TYPE_DLNA"),
        OUTPUT_TYPE_DLF("OUTPUT_TYPE_DLF")

        ;

        private String value;
        private OutputType(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
        public static OutputType[] getAll() {
            return new OutputType[] {
                    OUTPUT_TYPE_SELF, OUTPUT_TYPE_DLNA, OUTPUT_TYPE_DLF

            };
        }
    }

    /**
     * Integer codes 0, 1 and 2 returned through ValueHolder as boxed Integers.
     */
    public static enum NetworkInterface implements ValueHolder {
        OTHER(0),
        WIFI_DIRECT(1),
        IR(2)

        ;

        private Integer value;
        private NetworkInterface(Integer value) {
            this.value = value;
        }
        public Integer getValue() {
            return value;
        }
        public static NetworkInterface[] getAll() {
            return new NetworkInterface[] {
                    OTHER, WIFI_DIRECT, IR

            };
        }
    }

    /**
     * NORMAL gives 0 and IP_ADDRESS gives 1.
     */
    public static enum RegistrationType implements ValueHolder {
        NORMAL(0),
        IP_ADDRESS(1)

        ;

        private Integer value;
        private RegistrationType(Integer value) {
            this.value = value;
        }
        public Integer getValue() {
            return value;
        }
        public static RegistrationType[] getAll() {
            return new RegistrationType[] {
                    NORMAL, IP_ADDRESS

            };
        }
    }

    /**
     * COME_HOME gives 0 and GO_OUT gives 1.
     */
    public static enum TransferFlag implements ValueHolder {
        COME_HOME(0),
        GO_OUT(1)

        ;

        private Integer value;
        private TransferFlag(Integer value) {
            this.value = value;
        }
        public Integer getValue() {
            return value;
        }
        public static TransferFlag[] getAll() {
            return new TransferFlag[] {
                    COME_HOME, GO_OUT

            };
        }
    }

    /**
     * The values are CamelCase words, "Program" and "RecordedProgram", which differ from the
     * constant names.
     */
    public static enum StopTvProgramType implements ValueHolder {
        TYPE_PROGRAM("Program"),
        TYPE_RECORDED_PROGRAM("RecordedProgram")

        ;

        private String value;
        private StopTvProgramType(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
        public static StopTvProgramType[] getAll() {
            return new StopTvProgramType[] {
                    TYPE_PROGRAM, TYPE_RECORDED_PROGRAM

            };
        }
    }

    /**
     * There are twenty-four sources, each with a "category:detail" string, but toSignalSource
     * returns only seven of them. The rest, for example TV_DVBC, are never produced by that
     * converter.
     */
    public static enum SignalSource implements ValueHolder {
        TV_DVBC("tv:dvbc"),
        TV_DVBS("tv:dvbs"),
        TV_DVBSJ("tv:dvbsj"),
        TV_ISDBT("tv:isdbt"),
        TV_ISDBBS("tv:isdbbs"),
        TV_ISDBCS("tv:isdbcs"),
        TV_ISDBBS4K("tv:isdbbs4k8k"),
        TV_ISDBCS4K("tv:isdbcs4k8k"),
        TV_ATSCT("tv:atsct"),
        TV_ATSCC("tv:atscc"),
        TV_ISDBGT("tv:isdbgt"),
        TV_STB("tv:stb"),
        EXTINPUT_HDMI("extInput:hdmi"),
        EXTINPUT_CEC("extInput:cec"),
        EXTINPUT_COMPONENT("extInput:component"),
        EXTINPUT_COMPOSITE("extInput:composite"),
        EXTINPUT_SCART("extInput:scart"),
        EXTINPUT_WIDI("extInput:widi"),
        USB_RECSTORAGE("usb:recStorage"),
        USB_MASSSTORAGE("usb:massStorage"),
        IPTV_BIVL("iptv:bivl"),
        /**
         * The value is just the prefix "dlna:" with nothing after the colon.
         */
        DLNA("dlna:"),
        TV_DVBT("tv:dvbt"),
        IPTV_AU_HIKARI("iptv:auHikari"),
        ;

        private String value;
        private SignalSource(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
        public static SignalSource[] getAll() {
            return new SignalSource[] {
                    TV_DVBC, TV_DVBS, TV_DVBSJ, TV_ISDBT,
                    TV_ISDBBS, TV_ISDBCS, TV_ISDBBS4K, TV_ISDBCS4K,
                    TV_ATSCT, TV_ATSCC, TV_ISDBGT, TV_STB,
                    EXTINPUT_HDMI, EXTINPUT_CEC, EXTINPUT_COMPONENT, EXTINPUT_COMPOSITE,
                    EXTINPUT_SCART, EXTINPUT_WIDI, USB_RECSTORAGE, USB_MASSSTORAGE,
                    IPTV_BIVL, DLNA, TV_DVBT, IPTV_AU_HIKARI

            };
        }
    }

    /**
     * Identifies which kind of user id accompanies an event. The values are mixed-case words
     * recorded as written.
     */
    public static enum UidType implements ValueHolder {
        CSXGID("CSXGID"),
        DEVICE_ID("DeviceID"),
        ANONYMOUS("Anonymous"),
        CSXGUID("CSXGUID")

        ;

        private String value;
        private UidType(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
        public static UidType[] getAll() {
            return new UidType[] {
                    CSXGID, DEVICE_ID, ANONYMOUS, CSXGUID

            };
        }
    }

    /**
     * Recorded as "LOCAL" or "REMOTE"; each value equals the constant's name.
     */
    public static enum AccessNetworkType implements ValueHolder {
        LOCAL("LOCAL"),
        REMOTE("REMOTE")

        ;

        private String value;
        private AccessNetworkType(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
        public static AccessNetworkType[] getAll() {
            return new AccessNetworkType[] {
                    LOCAL, REMOTE

            };
        }
    }

    /**
     * SEND_TO_OS gives 0 and CLICK_BY_USER gives 1.
     */
    public static enum NotifyFrom implements ValueHolder {
        SEND_TO_OS(0),
        CLICK_BY_USER(1)
        ;

        private Integer value;
        private NotifyFrom(Integer value) {
            this.value = value;
        }
        public Integer getValue() {
            return value;
        }
        public static NotifyFrom[] getAll() {
            return new NotifyFrom[] {
                    SEND_TO_OS, CLICK_BY_USER
            };
        }
    }

    /**
     * toNotificationEventType produces these from NotificationAction.NotificationType. Any other
     * type yields null there, not a constant.
     */
    public static enum NotificationEventType {
        NOTIFICATION_TYPE_UPDATE("update"),
        NOTIFICATION_TYPE_POPULAR("popular"),
        ;
        private final String mId;
        private NotificationEventType(String id) {
            mId = id;
        }
        public String getId() {
            return mId;
        }
        public static NotificationEventType[] getAll() {
            return new NotificationEventType[] {
                    NOTIFICATION_TYPE_UPDATE, NOTIFICATION_TYPE_POPULAR
            };
        }
    }

    /**
     * toChannelSelectButtonStatus picks SELECT for a checked state and DESELECT otherwise.
     */
    public static enum ChannelSelectButtonStatus {
        SELECT("select"),
        DESELECT("deselect"),
        ;
        private final String mId;
        private ChannelSelectButtonStatus(String id) {
            mId = id;
        }
        public String getId() {
            return mId;
        }
        public static ChannelSelectButtonStatus[] getAll() {
            return new ChannelSelectButtonStatus[] {
                    SELECT, DESELECT
            };
        }
    }

    /**
     * getRotationValue returns one of these values, as reported by
     * WindowMetricsHelper.getSplitMode.
     */
    public static enum SplitModeType {
        SMALL("small"),
        HALF("half"),
        REST_OF_SMALL("rest_of_small"),
        UNKNOWN("unknown")
        ;

        private final String mValue;
        private SplitModeType(String value) {
            mValue = value;
        }
        public String getValue() {
            return mValue;
        }
        public static SplitModeType[] getAll() {
            return new SplitModeType[] {
                    SMALL, HALF, REST_OF_SMALL, UNKNOWN
            };
        }
    }

    /**
     * getOdekakeFormatValue chooses between the two constants from a boolean.
     */
    public static enum OdekakeFormat {
        SONY("sony"),
        ALPHA("alpha");

        private final String mValue;
        private OdekakeFormat(String v) {
            mValue = v;
        }
        public String getValue() {
            return mValue;
        }
        public static OdekakeFormat[] getAll() {
            return new OdekakeFormat[] {
                    SONY, ALPHA
            };
        }
    }

    /**
     * Has the same values as OdekakeFormat; getDtcpKeyValue chooses between them from a boolean.
     */
    public static enum DTCPKey {
        SONY("sony"),
        ALPHA("alpha");

        private final String mValue;
        private DTCPKey(String v) {
            mValue = v;
        }
        public String getValue() {
            return mValue;
        }
        public static DTCPKey[] getAll() {
            return new DTCPKey[] {
                    SONY, ALPHA
            };
        }
    }

    /**
     * getTransferStorageValue returns "sd_card" when its flag is true and "internal_storage"
     * otherwise.
     */
    public static enum TransferStrorage {
        INTENAL_STORAGE("internal_storage"),
        SDCARD("sd_card");

        private final String mValue;
        private TransferStrorage(String v) {
            mValue = v;
        }
        public String getValue() {
            return mValue;
        }
        public static TransferStrorage[] getAll() {
            return new TransferStrorage[] {
                    INTENAL_STORAGE, SDCARD
            };
        }
    }

    /**
     * toBroadcastType and broadcastTypeFromCode both map into this type. AU_IP is reached only by
     * the integer code 10, because toBroadcastType has no case for it.
     */
    public static enum BroadcastType {
        DIGITAL("dtb"),
        BS("bsd"),
        CS("csd"),
        BS4K("bsd4k8k"),
        CS4K("csd4k8k"),
        SKP("skp"),
        AU_IP("auip"),
        UNKNOWN("unknown")
        ;

        private final String mValue;
        private BroadcastType(String value) {
            mValue = value;
        }
        public String getValue() {
            return mValue;
        }
        public static BroadcastType[] getAll() {
            return new BroadcastType[] {
                    DIGITAL, BS, CS, BS4K, CS4K, SKP, AU_IP, UNKNOWN
            };

        }
    }

    /**
     * Enums that implement this can be handled through one type without knowing whether their
     * value is an Integer or a String; a caller gets an Object back.
     */
    public interface ValueHolder {
        Object getValue();
    }

    /**
     * Builds program info from display names. The program name and service name are set as given,
     * even when null, while the start time and the signal source are set only when they can be
     * converted.
     */
    public static TVSTVProgramContentInfo createTvProgramInfoFromNames(
            final String msg,
            final String epgProgramName,
            final String srvName,
            final Date startTime,
            final String signalSourceName) {
        TVSTVProgramContentInfo ret = new TVSTVProgramContentInfo();
        ret.setProgramName(epgProgramName);
        ret.setSrvName(srvName);
        // formatUtcDate would fail on a null Date, so a missing start time leaves the field unset
        // instead of throwing.
        if (startTime != null) {
            String coteTime = formatUtcDate(startTime);
            ret.setStartTime(coteTime);
        }
        // TextUtils.isEmpty is true for null and "", so neither reaches toSignalSource, which
        // can't switch on a null String.
        if (!TextUtils.isEmpty(signalSourceName)) {
            SignalSource source = toSignalSource(signalSourceName);
            // Unrecognized names return null and leave the field unset. For example, "tv:isdbs3bs"
            // is recorded as "tv:isdbbs4k8k" because it maps to TV_ISDBBS4K.
            if (source != null) {
                SignalSource tvSideViewSource = source;
                String coteSignalSource = tvSideViewSource.getValue();
                ret.setSignalSource(coteSignalSource);
            }
        }
        return ret;
    }

    /**
     * Builds program info from ids. Each id is set only when it is non-empty, so null or "" leaves
     * the field at whatever the library object starts with.
     */
    public static TVSTVProgramContentInfo createTvProgramInfoWithIds(
            final String msg,
            final String programId,
            final String tvProgramId,
            final String signalSourceStr) {

        TVSTVProgramContentInfo ret = new TVSTVProgramContentInfo();
        if (!TextUtils.isEmpty(programId)) {
            ret.setProgramId(programId);
        }
        if (!TextUtils.isEmpty(tvProgramId)) {
            // tvProgramId is stored as the airing id, not as the program id.
            ret.setAiringId(tvProgramId);
        }
        if (!TextUtils.isEmpty(signalSourceStr)) {
            SignalSource source = toSignalSource(signalSourceStr);
            if (source != null) {
                SignalSource tvSideViewSource = source;
                String coteSignalSource = tvSideViewSource.getValue();
                ret.setSignalSource(coteSignalSource);
            }
        }
        return ret;
    }

    /**
     * Passes null for programId, so the result never has a program id, only an airing id and
     * possibly a signal source.
     */
    public static TVSTVProgramContentInfo createTvProgramInfoWithSource(
            final String msg,
            final String tvProgramId,
            final String signalSourceStr) {
        return ActionLogUtil.createTvProgramInfoWithIds(msg, null, tvProgramId, signalSourceStr);
    }

    /**
     * notApplicable takes precedence over param: (true, true) gives "na", (false, true) gives "on"
     * and (false, false) gives "off".
     */
    public static String toOnOffValue(boolean notApplicable, boolean param) {
        if (notApplicable) {
            return "na";
        } else if (param) {
            return "on";
        } else {
            return "off";
        }
    }

    /**
     * Only null and "" become null. A string of spaces is returned unchanged, because
     * TextUtils.isEmpty checks length, not content.
     */
    public static String emptyToNull(final String param) {
        return TextUtils.isEmpty(param) ? null : param;
    }

    /**
     * Returns the first argument that is neither null nor "", for example ("", "x") gives "x". If
     * neither qualifies the result is "unknown" rather than null, so callers always get a non-null
     * string.
     */
    public static String firstNonEmpty(String first, String second) {
        if (!TextUtils.isEmpty(first)) {
            return first;
        }
        if (!TextUtils.isEmpty(second)) {
            return second;
        }
        return UNKNOWN_STRING;
    }

    /**
     * Builds a Locale from English and the area code's name() as the country, then asks it for the
     * ISO 3166 three-letter code. For example, an area code whose name() is "US" would yield
     * "USA".
     */
    public static String toIso3CountryCode(final AreaCode areaCode) {
        String locale = NO_COUNTRY_CODE;
        // A null area code returns NO_COUNTRY_CODE at once, before name() is called on it.
        if (areaCode == null) {
            return locale;
        }
        try {
            // Only the country part affects getISO3Country, so the fixed English language just
            // supplies a valid first argument.
            Locale english = Locale.ENGLISH;
            String language = english.getLanguage();
            String country = areaCode.name();
            Locale locale1 = new Locale(language, country);
            // getISO3Country throws MissingResourceException when the country has no three-letter
            // form; the catch below turns that into NO_COUNTRY_CODE.
            locale = locale1.getISO3Country();
            if (TextUtils.isEmpty(locale)) {
                locale = NO_COUNTRY_CODE;
            }
        } catch (MissingResourceException m) {
            return NO_COUNTRY_CODE;
        }
        return locale;
    }

    /**
     * Formats a Date as ISO 8601 in UTC with a literal Z suffix; for example, the epoch instant
     * gives "1970-01-01T00:00:00Z". The input must be non-null.
     */
    public static String formatUtcDate(final Date input) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. Locale.ENGLISH keeps the digits ASCII whatever the device's locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // Without this step the formatter would use the device's default time zone while still
        // appending Z, giving a wrong instant.
        dateFormat.setTimeZone(utc);
        return dateFormat.format(input);
    }

    /**
     * Maps the tuning layer's broadcasting type onto the logged BroadcastType, and any other type
     * onto UNKNOWN. A switch on a null enum throws NullPointerException, so callers must pass a
     * value.
     */
    public static BroadcastType toBroadcastType(final BroadcastingTypeManager.BroadcastingType broadcastType) {
        switch (broadcastType) {
            case Digital: return BroadcastType.DIGITAL;
            case BS: return BroadcastType.BS;
            case CS: return BroadcastType.CS;
            case BS4K: return BroadcastType.BS4K;
            case CS4K: return BroadcastType.CS4K;
            case SKP: return BroadcastType.SKP;
            default: return BroadcastType.UNKNOWN;
        }
    }

    /**
     * Maps integer codes to broadcast types. For example, 23 gives BS4K, 10 gives AU_IP and 1
     * falls to UNKNOWN; codes not listed are never rejected, only reported as UNKNOWN.
     */
    public static BroadcastType broadcastTypeFromCode(final int code) {
        switch (code) {
            case 2: return BroadcastType.DIGITAL;
            case 3: return BroadcastType.BS;
            case 4: return BroadcastType.CS;
            case 5: return BroadcastType.SKP;
            case 10: return BroadcastType.AU_IP;
            case 23: return BroadcastType.BS4K;
            case 24: return BroadcastType.CS4K;
            default: return BroadcastType.UNKNOWN;
        }
    }

    public static ChannelSelectButtonStatus toChannelSelectButtonStatus(final boolean checked) {
        if (checked) {
            return ChannelSelectButtonStatus.SELECT;
        } else {
            return ChannelSelectButtonStatus.DESELECT;
        }
    }

    /**
     * Wraps DeviceCategory.getDeviceCategoryName so that PlayDeviceInfo and
     * createDeviceContentInfo record the same category name for the same record.
     */
    public static String getDeviceCategory(final DeviceRecord record) {
        return DeviceCategory.getDeviceCategoryName(record);
    }

    /**
     * true gives "sony" and false gives "alpha".
     */
    public static String getDtcpKeyValue(final boolean sony) {
        DTCPKey key = sony ? DTCPKey.SONY : DTCPKey.ALPHA;
        return key.getValue();
    }

    /**
     * Returns "unknown" for null or "", and any other string unchanged, including one made only of
     * spaces.
     */
    public static String orUnknown(final String value) {
        return TextUtils.isEmpty(value) ? UNKNOWN_VALUE : value;
    }

    /**
     * Maps 0, 1 and 2 to "off", "subtitle_1" and "subtitle_2". Any other level, such as -1 or 3,
     * matches no case and returns null, so callers must handle a null result.
     */
    public static String getSubtitleTypeValue(int subtitlePosLevel) {
        String ret = null;
        switch (subtitlePosLevel) {
            case 0:
                ret = SubtitleType.OFF.getValue();
                break;

            case 1:
                ret = SubtitleType.SUBTITLE1.getValue();
                break;

            case 2:
                ret = SubtitleType.SUBTITLE2.getValue();
                break;
        }
        return ret;
    }

    /**
     * Only update and popular have a mapping; any other type returns null. A null argument throws
     * NullPointerException from the enum switch.
     */
    public static NotificationEventType toNotificationEventType(
            final NotificationAction.NotificationType notificationType) {
        switch (notificationType) {
            case update: return NotificationEventType.NOTIFICATION_TYPE_UPDATE;
            case popular: return NotificationEventType.NOTIFICATION_TYPE_POPULAR;
            default: return null;
        }
    }

    /**
     * Only a positive count means channels exist, so 0 and negative counts both report
     * SCREEN_STATUS_CHANNELS_EMPTY.
     */
    public static ScreenStatus toScreenStatus(final int countChannels) {
        if (countChannels > 0) {
            return ScreenStatus.SCREEN_STATUS_CHANNELS_EXIST;
        } else {
            return ScreenStatus.SCREEN_STATUS_CHANNELS_EMPTY;
        }
    }

    /**
     * Matching is exact and case-sensitive: "BS" gives TAB_JP_BS, while "bs" gives TAB_UNKNOWN. A
     * null name throws NullPointerException from the String switch.
     */
    public static TabId toTabIdByName(final String name) {
        switch (name) {
            case "TERR": return TabId.TAB_JP_TERR_DIGITAL;
            case "BS": return TabId.TAB_JP_BS;
            case "CS": return TabId.TAB_JP_CS;
            case "BS4K": return TabId.TAB_JP_BS4K;
            case "CS4K": return TabId.TAB_JP_CS4K;
            case "SKP": return TabId.TAB_JP_SKP;
            default: return TabId.TAB_UNKNOWN;
        }
    }

    /**
     * Mirrors toBroadcastType's case list for NetworkType, so the same six types reach the six
     * broadcast tabs and the rest reach TAB_UNKNOWN.
     */
    public static TabId toTabIdFromNetworkType(final NetworkType type) {
        switch (type) {
            case Digital: return TabId.TAB_JP_TERR_DIGITAL;
            case BS: return TabId.TAB_JP_BS;
            case CS: return TabId.TAB_JP_CS;
            case BS4K: return TabId.TAB_JP_BS4K;
            case CS4K: return TabId.TAB_JP_CS4K;
            case SKP: return TabId.TAB_JP_SKP;
            default: return TabId.TAB_UNKNOWN;
        }
    }

    /**
     * Only the five remote screens listed map to a tab; every other ScreenID gives TAB_UNKNOWN.
     */
    public static TabId toTabIdFromScreen(final ScreenID screenId) {
        switch (screenId) {
            case REMOTE_TEXTINPUT: return TabId.TAB_TEXT_INPUT;
            case REMOTE_APPS: return TabId.TAB_APPS;
            case REMOTE_FULL: return TabId.TAB_FULL_REMOTE;
            case REMOTE_SIMPLE: return TabId.TAB_SIMPLE_REMOTE;
            case REMOTE_FREECURSOR: return TabId.TAB_FREE_CURSOR;
            default: return TabId.TAB_UNKNOWN;
        }
    }

    /**
     * true gives "sony" and false gives "alpha", the same strings getDtcpKeyValue returns.
     */
    public static String getOdekakeFormatValue(final boolean sony) {
        OdekakeFormat format = sony ? OdekakeFormat.SONY : OdekakeFormat.ALPHA;
        return format.getValue();
    }

    /**
     * true gives "sd_card" and false gives "internal_storage".
     */
    public static String getTransferStorageValue(final boolean sdcard) {
        TransferStrorage storage = sdcard ? TransferStrorage.SDCARD : TransferStrorage.INTENAL_STORAGE;
        return storage.getValue();
    }

    /**
     * Case-sensitive lookup of seven SignalSource constants from nine names. A null name throws
     * NullPointerException, which is why both program-info builders check for empty input before
     * calling it.
     */
    public static SignalSource toSignalSource(final String name) {
        switch (name) {
            case "tv:isdbt": return SignalSource.TV_ISDBT;
            case "tv:isdbbs": return SignalSource.TV_ISDBBS;
            case "tv:isdbcs": return SignalSource.TV_ISDBCS;
            case "tv:isdbbs4k8k": return SignalSource.TV_ISDBBS4K;
            case "tv:isdbcs4k8k": return SignalSource.TV_ISDBCS4K;
            case "tv:dvbsj": return SignalSource.TV_DVBSJ;
            case "iptv:auHikari": return SignalSource.IPTV_AU_HIKARI;
            // these names also map to the 4K/8K sources
            case "tv:isdbs3bs": return SignalSource.TV_ISDBBS4K;
            // Like the line above, this turns a differently spelled name into the 4K/8K constant,
            // so the logged value is "tv:isdbcs4k8k", not the input string.
            case "tv:isdbs3cs": return SignalSource.TV_ISDBCS4K;
            default:
        }
        // Reached for any name not listed, including values of other SignalSource constants such
        // as "tv:dvbc", so callers must handle a null result.
        return null;
    }

    /**
     * Each ad field is copied only when non-empty, so passing null or "" leaves that field unset
     * instead of storing an empty value.
     */
    public static TVSAdContentInfo createAdContentInfo(
            final String adOffset,
            final String adWindowId,
            final String adPlatform,
            final String provider,
            final String title,
            final String url,
            final String landingUrl) {
        TVSAdContentInfo ret = new TVSAdContentInfo();
        if (!TextUtils.isEmpty(adWindowId)) {
            ret.setWindowId(adWindowId);
        }
        if (!TextUtils.isEmpty(adPlatform)) {
            ret.setPlatform(adPlatform);
        }
        if (!TextUtils.isEmpty(provider)) {
            ret.setProvider(provider);
        }
        if (!TextUtils.isEmpty(title)) {
            ret.setTitle(title);
        }
        if (!TextUtils.isEmpty(url)) {
            ret.setUrl(url);
        }
        if (!TextUtils.isEmpty(landingUrl)) {
            ret.setLandingUrl(landingUrl);
        }
        return ret;
    }

    /**
     * mDevice must be non-null because getModelName and getArea are called on it. The model name
     * falls back to "unknown", and the country comes from toIso3CountryCode, which falls back to
     * "XXX".
     */
    public static TVSDeviceContentInfo createDeviceContentInfo(final String p1, final DeviceRecord mDevice) {

        TVSDeviceContentInfo deviceInfo = new TVSDeviceContentInfo();
        String coteDeviceType = ActionLogUtil.getDeviceCategory(mDevice);
        deviceInfo.setDeviceTypeName(coteDeviceType);
        String modelName = mDevice.getModelName();
        if (TextUtils.isEmpty(modelName)) {
            modelName = ActionLogUtil.UNKNOWN_MODEL_NAME;
        }

        deviceInfo.setModelName(modelName);
        // Sends the device's area through toIso3CountryCode, so a null area or an unmapped country
        // is recorded as "XXX" and never as null.
        String country = ActionLogUtil.toIso3CountryCode(mDevice.getArea());
        deviceInfo.setCountryCode(country);
        return deviceInfo;
    }

    /**
     * contentId and serviceId are set as given, even when null or empty, while contentType is set
     * only when non-empty.
     */
    public static TVSDradaTecContentInfo createDradaTecContentInfo(
            final String providerId,
            final String contentId,
            final String serviceId,
            final String contentType) {

        TVSDradaTecContentInfo ret = new TVSDradaTecContentInfo();
        ret.setContentId(contentId);
        ret.setServiceId(serviceId);
        if (!TextUtils.isEmpty(contentType)) {
            ret.setContentType(contentType);
        }
        return ret;
    }

    /**
     * Returns null when internalChanged is false, so callers can leave the value out. Otherwise it
     * returns the current split mode's string from WindowMetricsHelper, such as "half" or
     * "unknown".
     */
    public static String getRotationValue(final boolean internalChanged, final WindowManager wm) {
        if (!internalChanged) {
            return null;
        }
        SplitModeType splitModeType = WindowMetricsHelper.getSplitMode(wm);
        return splitModeType.getValue();
    }
}
