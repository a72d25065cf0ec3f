package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.EnumBase;

/**
 * ProgramCdnContentInfoのインターフェース。
 */
public interface ITvsProgramCdnContentInfo {

    /**
     * 番組情報 取得URIの名称。
     *
     * @return 番組情報 取得URIの名称
     */
    public String getSrvName();

    /**
     * 番組情報 取得URIの名称。
     *
     * @param srvName 番組情報 取得URIの名称
     */
    public void setSrvName(String srvName);

    /**
     * 番組開始時間
     *
     * @return 番組開始時間
     */
    public String getStartTime();

    /**
     * 番組開始時間
     *
     * @param startTime 番組開始時間
     */
    public void setStartTime(String startTime);

    /**
     * タイムゾーンオフセット
     *
     * @return タイムゾーンオフセット
     */
    public Integer getTimezoneOffset();

    /**
     * タイムゾーンオフセット
     *
     * @param timezoneOffset タイムゾーンオフセット
     */
    public void setTimezoneOffset(Integer timezoneOffset);

    /**
     * 広告掲載先URL。
     *
     * @return 広告掲載先URL。
     */
    public String getAdUrl();

    /**
     * 広告掲載先URL。
     *
     * @param adUrl 広告掲載先URL。
     */
    public void setAdUrl(String adUrl);

    /**
     * リンク掲載先URL。
     *
     * @return リンク掲載先URL。
     */
    public String getLinkUrl();

    /**
     * リンク掲載先URL。
     *
     * @param linkUrl リンク掲載先URL。
     */
    public void setLinkUrl(String linkUrl);

    /**
     * 広告ファイル形式。
     *
     * @return 広告ファイル形式。
     */
    public String getFileFormat();

    /**
     * 広告ファイル形式。
     *
     * @param fileFormat 広告ファイル形式。
     */
    public void setFileFormat(String fileFormat);

    /**
     * 番組ID。
     *
     * @return 番組ID
     */
    public String getProgramName();

    /**
     * 番組ID。
     *
     * @param programName 番組ID
     */
    public void setProgramName(String programName);

    /**
     * 配信形態。
     *
     * @return 配信形態
     */
    public String getBroadcastType();

    /**
     * 配信形態。
     *
     * @param broadcastType 配信形態
     */
    public void setBroadcastType(String broadcastType);

    /**
     * サービスID。
     *
     * @return サービスID
     */
    public Integer getServiceId();

    /**
     * サービスID。
     *
     * @param serviceId サービスID
     */
    public void setServiceId(Integer serviceId);

    /**
     * typeのEnum。
     */
    public static enum Type implements EnumBase {
        /**
         * 番組配信の場合。
         * <br>typeの値がProgramの場合に適用される。
         */
        TYPE_PROGRAM("Program"),
        /**
         * 録画番組の場合。
         * <br>typeの値がRecordedProgramの場合に適用される。
         */
        TYPE_RECORDED_PROGRAM("RecordedProgram"),
        /**
         * 広告、CMの配信の場合。
         * <br>typeの値がAdの場合に適用される。
         */
        TYPE_AD("Ad");
        /**
         * 値。
         */
        private String value;
        /**
         * コンストラクタ。
         * @param value 値
         */
        private Type(String value) {
            // The type field in TvsProgramCdnContentInfo holds the string, not the enum, and its
            // getter names this enum with mandatory = true. Renaming a constant leaves the string
            // unchanged, but editing the string changes the value the field is expected to carry.
            this.value = value;
        }
        /**
         * 値の取得。
         * @return 値
         */
        public String getValue() {
            // TvsDiscContentInfo has its own Type enum. This one is
            // ITvsProgramCdnContentInfo.Type, which TvsProgramCdnContentInfo reaches unqualified
            // through the interface it implements.
            return value;
        }
    }

}
