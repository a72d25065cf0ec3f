/*
 * Carries metadata for content served over a program CDN: a kind, delivery form, service ID,
 * program ID, URI name, start time, time zone offset, two URLs and an ad file format. The kind is
 * restricted to the Type enum inherited from ITvsProgramCdnContentInfo and marked mandatory. The
 * other getters declare string lengths, numeric ranges or a regex through @Restriction. All fields
 * start as null, setters store values unchecked, and every accessor except the kind pair comes
 * from ITvsProgramCdnContentInfo.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * 番組CDNコンテンツ情報。
 */
public class TvsProgramCdnContentInfo implements ITvsProgramCdnContentInfo {

    /**
     * 番組情報取得URIの名称の最小文字列長。
     */
    public static final int SRV_NAME_MIN_LENGTH = 1;

    /**
     * 番組情報取得URIの名称の最大文字列長。
     */
    public static final int SRV_NAME_MAX_LENGTH = 15;

    /**
     * 時間帯のオフセットの最小値。
     */
    public static final int TIMEZONE_OFFSET_MIN = -12;

    /**
     * 時間帯のオフセットの最大値。
     */
    public static final int TIMEZONE_OFFSET_MAX = 12;

    /**
     * 番組開始時間の正規表現。
     */
    public static final String START_TIME_REGEX =
        "^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}";

    /**
     * 広告掲載先URLの最小文字列長。
     */
    public static final int AD_URL_MIN_LENGTH = 1;

    /**
     * 広告掲載先URLの最大文字列長。
     */
    public static final int AD_URL_MAX_LENGTH = 1024;

    /**
     * リンク掲載先URLの最小文字列長。
     */
    public static final int LINK_URL_MIN_LENGTH = 1;

    /**
     * リンク掲載先URLの最大文字列長。
     */
    public static final int LINK_URL_MAX_LENGTH = 1024;

    /**
     * 広告ファイル形式の最小文字列長。
     */
    public static final int FILE_FORMAT_MIN_LENGTH = 1;

    /**
     * 広告ファイル形式の最大文字列長。
     */
    public static final int FILE_FORMAT_MAX_LENGTH = 15;

    /**
     * 番組IDの最小文字列長。
     */
    public static final int PROGRAM_NAME_MIN_LENGTH = 1;

    /**
     * 番組IDの最大文字列長。
     */
    public static final int PROGRAM_NAME_MAX_LENGTH = 30;

    /**
     * 配信形態の最小文字列長。
     */
    public static final int BROADCAST_TYPE_MIN_LENGTH = 1;

    /**
     * 配信形態の最大文字列長。
     */
    public static final int BROADCAST_TYPE_MAX_LENGTH = 64;

    /**
     * サービスIDの最小値。
     */
    public static final int SERVICE_ID_MIN = 0;

    /**
     * サービスIDの最大値。
     */
    public static final int SERVICE_ID_MAX = 100000;

    /**
     * 種類。
     */
    private String type = null;

    /**
     * 配信形態
     */
    private String broadcastType = null;

    /**
     * サービスID
     */
    private Integer serviceId = null;

    /**
     * 番組ID
     */
    private String programName = null;

    /**
     * 番組情報取得URIの名称。
     */
    private String srvName = null;

    /**
     * 番組開始時間。
     */
    private String startTime = null;

    /**
     * タイムゾーンオフセット。
     */
    private Integer timezoneOffset = null;

    /**
     * 広告掲載先URL。
     */
    private String adUrl = null;

    /**
     * リンク掲載先URL。
     */
    private String linkUrl = null;

    /**
     * 広告ファイル形式。
     */
    private String fileFormat = null;

    /**
     * コンストラクタ。
     */
    public TvsProgramCdnContentInfo() {
    }

    /**
     * typeを取得する。
     * @return type
     */
    @Restriction(clazz = Type.class, mandatory = true)
    public String getType() {
        // Type here resolves to the nested enum of ITvsProgramCdnContentInfo, so the stored string
        // is expected to be Program, RecordedProgram or Ad. It is the only mandatory field in the
        // class.
        return type;
    }

    /**
     * typeを設定する。
     * @param type type
     */
    public void setType(String type) {
        // This setter is not declared in the interface, so code holding only an
        // ITvsProgramCdnContentInfo cannot set the kind.
        this.type = type;
    }

    /**
     * 配信形態を取得する。
     * @return 配信形態
     */
    @Override
    @Restriction(min = BROADCAST_TYPE_MIN_LENGTH, max = BROADCAST_TYPE_MAX_LENGTH)
    public String getBroadcastType() {
        // Delivery form allows 1 to 64 characters.
        return broadcastType;
    }

    /**
     * 配信形態を設定する。
     * @param broadcastType 配信形態
     */
    @Override
    public void setBroadcastType(String broadcastType) {
        // Stored without a length check.
        this.broadcastType = broadcastType;
    }

    /**
     * サービスIDを取得する。
     * @return サービスID
     */
    @Override
    @Restriction(min = SERVICE_ID_MIN, max = SERVICE_ID_MAX)
    public Integer getServiceId() {
        // This service ID is an Integer bounded by value from 0 to 100000, so 100001 or -1 lies
        // outside the bounds.
        return serviceId;
    }

    /**
     * サービスIDを設定する。
     * @param serviceId サービスID
     */
    @Override
    public void setServiceId(Integer serviceId) {
        // Null is allowed because the field is an Integer.
        this.serviceId = serviceId;
    }

    /**
     * 番組IDを取得する。
     * @return 番組ID
     */
    @Override
    @Restriction(min = PROGRAM_NAME_MIN_LENGTH, max = PROGRAM_NAME_MAX_LENGTH)
    public String getProgramName() {
        // The program ID allows only 1 to 30 characters, so a 31-character ID exceeds
        // PROGRAM_NAME_MAX_LENGTH.
        return programName;
    }

    /**
     * 番組IDを設定する。
     * @param programName 番組ID
     */
    @Override
    public void setProgramName(String programName) {
        // Stored as given.
        this.programName = programName;
    }

    /**
     * 番組情報取得URIの名称を取得する。
     * @return 番組情報取得URIの名称
     */
    @Override
    @Restriction(min = SRV_NAME_MIN_LENGTH, max = SRV_NAME_MAX_LENGTH)
    public String getSrvName() {
        // The URI name is capped at 15 characters, so a 16-character name exceeds
        // SRV_NAME_MAX_LENGTH.
        return srvName;
    }

    /**
     * 番組情報取得URIの名称を設定する。
     * @param srvName 番組情報取得URIの名称
     */
    @Override
    public void setSrvName(String srvName) {
        // Stored without a length check.
        this.srvName = srvName;
    }

    /**
     * 番組開始時間を取得する。
     * @return 番組開始時間
     */
    @Override
    @Restriction(regex = START_TIME_REGEX)
    public String getStartTime() {
        // START_TIME_REGEX describes a date, a T and a time as digit groups with no zone part, and
        // the offset is kept in the separate timezoneOffset field.
        return startTime;
    }

    /**
     * 番組開始時間を設定する。
     * @param startTime 番組開始時間
     */
    @Override
    public void setStartTime(String startTime) {
        // The string is stored as text and is not parsed.
        this.startTime = startTime;
    }

    /**
     * タイムゾーンオフセットを取得する。
     * @return タイムゾーンオフセット
     */
    @Override
    @Restriction(min = TIMEZONE_OFFSET_MIN, max = TIMEZONE_OFFSET_MAX)
    public Integer getTimezoneOffset() {
        // The bounds are -12 and 12, so 13 or -13 lies beyond them; the unit is not fixed in this
        // class.
        return timezoneOffset;
    }

    /**
     * タイムゾーンオフセットを設定する。
     * @param timezoneOffset タイムゾーンオフセット
     */
    @Override
    public void setTimezoneOffset(Integer timezoneOffset) {
        // Stored without a range check.
        this.timezoneOffset = timezoneOffset;
    }

    /**
     * 広告掲載先URLを取得する。
     * @return 広告掲載先URL
     */
    @Override
    @Restriction(min = AD_URL_MIN_LENGTH, max = AD_URL_MAX_LENGTH)
    public String getAdUrl() {
        // Both URL getters allow 1 to 1024 characters.
        return adUrl;
    }

    /**
     * 広告掲載先URLを設定する。
     * @param adUrl 広告掲載先URL
     */
    @Override
    public void setAdUrl(String adUrl) {
        // No URL syntax is checked; only the length bound on the getter applies.
        this.adUrl = adUrl;
    }

    /**
     * リンク掲載先URLを取得する。
     * @return リンク掲載先URL
     */
    @Override
    @Restriction(min = LINK_URL_MIN_LENGTH, max = LINK_URL_MAX_LENGTH)
    public String getLinkUrl() {
        // The link URL uses its own constants with the same 1 to 1024 range as the ad URL.
        return linkUrl;
    }

    /**
     * リンク掲載先URLを設定する。
     * @param linkUrl リンク掲載先URL
     */
    @Override
    public void setLinkUrl(String linkUrl) {
        // Stored as given.
        this.linkUrl = linkUrl;
    }

    /**
     * 広告ファイル形式を取得する。
     * @return 広告ファイル形式
     */
    @Override
    @Restriction(min = FILE_FORMAT_MIN_LENGTH, max = FILE_FORMAT_MAX_LENGTH)
    public String getFileFormat() {
        // File format shares the 15-character cap of the URI name.
        return fileFormat;
    }

    /**
     * 広告ファイル形式を設定する。
     * @param fileFormat 広告ファイル形式
     */
    @Override
    public void setFileFormat(String fileFormat) {
        // Stored without a length check.
        this.fileFormat = fileFormat;
    }

}
