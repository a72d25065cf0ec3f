/*
 * Enumerates activity-log events, each carrying the string ID stored in mEventID. Codes are
 * grouped by prefix, matching the inline comments: 10xxx and 12xxx for app and feature use, 21xxx
 * for device operations, 30xxx for settings screens and 40xxx for failures. The last two constants
 * carry lowercase text IDs instead of digits.
 */
package com.draratro.tvsideview.common.activitylog;

public enum EventID {
    APPLICATION_START("10000"),

    APPLICATION_STOP("10001"),

    WATCH("12000"),

    REC("12001"),

    PLAY("12003"),

    FMTUNE("12004"),

    SHARE("12005"),

    SHARE_COMPLETE("12006"),

    APP_START("12007"),

    TRACKID("12008"),

    SELECT_CSS_SERVICE("12009"),

    CHANNEL_CHANGED("12011"),

    EPG_TUNE("12014"),

    TEXT_SEARCH("12017"),

    FAVORITE("12018"),

    DISPLAY_SEARCH_IN_SERVICE("12021"),

    VIEWING_RESERVATION("12022"),

    REMOTE_PLAY("12023"),
    EXECUTE_FROM_OS_NOTIFICATION("12024"),

    OPEN_SPECIAL_CATEGORY_WEB_PAGE("12025"),
    OPEN_WIKIA_TAB("12026"),
    OPEN_WIKIA_WEB_PAGE("12027"),
    STARTUP_FEATURE("12028"),
    CATEGORIES_BROWSED("12029"),

    AXEL_CONTENT_PLAYED("12032"),
    AXEL_TRAILER_RATING_INFO("12033"),
    RELATED_CATEGORY_OPENED("12034"),
    AXEL_RELATED_INFO("12035"),
    AXEL_CATEGORY_SELECTED("12036"),
    TVPROGRAM_SCROLLED("12037"),
    MOKUJI_RETRIEVED("12038"),
    MOKUJI_TAB_OPENED("12039"),
    MOKUJI_TAPPED("12040"),
    OPEN_RELATED_TAB("12041"),
    OPEN_PROGRAMINFORMATION_TAB("12042"),
    NOTIFICATION_ACTION("12043"),
    NHK_KAGOSHIMA_TUNE("12044"),

    // 端末登録
    DEVICE_REGISTER("21000"),
    // 端末削除
    DEVICE_DELETE("21001"),
    // 端末接続
    DEVICE_CONNECT("21002"),
    // 端末の電源をON
    DEVICE_TURNON("21003"),
    // 端末の電源をOFF
    DEVICE_TURNOFF("21004"),
    // 端末へのリモコン機能
    DEVICE_REMOTE("21005"),


    // アプリケーション設定画面
    APPLICATION_SETTINGS("30000"),
    // 端末一覧表
    DEVICELIST_INFO("30001"),
    // 視聴番組表設定画面
    EPG_SETTINGS("30002"),
    // 外部出力
    APPLICATION_LIST("30003"),
    // 端末設定画面
    DEVICE_SETTINGS("30004"),
    // ログ収集の許諾同意
    LOG_COLLECT_AGREEMENT("30006"),
    //ウィジェット設定
    WIDGET_SETTINGS("30007"),
    //EPGお気に入り設定
    EPG_FAVORITE_SETTINGS("30008"),
    /**
     * 30009 is absent between this constant and the previous one, as are 30005 and several 12xxx
     * codes, so a code cannot be derived from ordinal(); read mEventID instead.
     */
    CHANNEL_MAPPING_SETTINGS("30010"),
    //SNS 連携
    LINKED_SNS("30011"),
    //Channel Settings Setup
    CHANNEL_SETTINGS_SYNC_FROM("30012"),
    CHANNEL_SETTINGS_SET_TO("30013"),

    //Changed Default Feature
    CHANGE_DEFAULT_FEATURE("30014"),

    //TVのPOPULAR通知設定
    POPULAR_NOTIFICATION_SETTING("30015"),

    // 諸機能の接続失敗
    REGISTER_ERROR("40000"),

    // 再接続失敗
    RECONNECT_ERROR("40001"),

    // チャンネルマッピングの失敗
    DISCOVER_ERROR("40002"),

    // ネットワークスタンバイ起動失敗
    WOL_ERROR("40003"),

    // リモート再生失敗
    REMOTE_PLAY_ERROR("40004"),

    /**
     * These two IDs are words rather than five-digit codes, so mEventID cannot be assumed to be
     * numeric.
     */
    REC_RESERVATION_ERROR("rec_reservation_error"),

    WATCH_RESERVATION_ERROR("watch_reservation_error");

    /**
     * Package-private with no getter, so only code in the activitylog package can read the ID.
     */
    final String mEventID;

    private EventID(String eventID) {
        mEventID = eventID;
    }
}
