/*
 * Describes the device behind a log entry through seven fields, all null until set. The string
 * getters declare length ranges via @Restriction. The country code getter declares
 * COUNTRY_CODE_REGEX, and getConnectFlag declares the numeric range NOT_CONNECTED to CONNECTED.
 * Most accessors implement ITvsDeviceContentInfo, but the connect flag pair is not part of that
 * interface and is reachable only through this class. Setters store values unchecked.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * 機器情報。
 */
public class TvsDeviceContentInfo implements ITvsDeviceContentInfo {

    /**
     * deviceTypeの最小文字列長。
     */
    public static final int DEVICETYPE_MIN_LENGTH = 1;

    /**
     * deviceTypeの最大文字列長。
     */
    public static final int DEVICETYPE_MAX_LENGTH = 128;

    /**
     * deviceTypeNameの最小文字列長。
     */
    public static final int DEVICETYPENAME_MIN_LENGTH = 1;

    /**
     * deviceTypeNameの最大文字列長。
     */
    public static final int DEVICETYPENAME_MAX_LENGTH = 128;

    /**
     * manufacturerの最小文字列長。
     */
    public static final int MANUFACTURER_MIN_LENGTH = 1;

    /**
     * manufacturerの最大文字列長。
     */
    public static final int MANUFACTURER_MAX_LENGTH = 128;

    /**
     * idの最小文字列長。
     */
    public static final int ID_MIN_LENGTH = 1;

    /**
     * idの最大文字列長。
     */
    public static final int ID_MAX_LENGTH = 256;

    /**
     * modelNameの最小文字列長。
     */
    public static final int MODELNAME_MIN_LENGTH = 1;

    /**
     * modelNameの最大文字列長。
     */
    public static final int MODELNAME_MAX_LENGTH = 128;

    /**
     * インターネットに非接続の場合。
     */
    public static final int NOT_CONNECTED = 0;

    /**
     * インターネットに接続の場合。
     */
    public static final int CONNECTED = 1;

    /**
     * 国コードの正規表現。
     * <br>ISO 3166-1 alpha-3
     */
    public static final String COUNTRY_CODE_REGEX =
        "^[A-Z]{3}$";

    /**
     * 機器・端末の種類。
     */
    private String deviceType = null;

    /**
     * 機器・端末の種類名称。
     */
    private String deviceTypeName = null;

    /**
     * 機器・端末の製造メーカー。
     */
    private String manufacturer = null;

    /**
     * 機器・端末のID。
     */
    private String id = null;

    /**
     * 機器・端末のモデル名。
     */
    private String modelName = null;

    /**
     * これは内部処理をするわけではなく、
     * 機器情報として保持するための項目。
     *
     * 機器がネットワークに接続しているかのフラグ。
     */
    private Integer connectFlag = null;

    /**
     * 国コード。
     */
    private String countryCode = null;

    /**
     * コンストラクタ。
     */
    public TvsDeviceContentInfo() {
    }

    /**
     * 機器・端末の種類を取得する。
     * @return 機器・端末の種類
     */
    @Override
    @Restriction(min = DEVICETYPE_MIN_LENGTH, max = DEVICETYPE_MAX_LENGTH)
    public String getDeviceType() {
        // Device type allows 1 to 128 characters.
        return deviceType;
    }

    /**
     * 機器・端末の種類を設定する。
     * @param deviceType 機器・端末の種類
     */
    @Override
    public void setDeviceType(String deviceType) {
        // Stored as given; no check ties the type to the type name.
        this.deviceType = deviceType;
    }

    /**
     * 機器・端末の種類名称を取得する。
     * @return 機器・端末の種類名称
     */
    @Override
    @Restriction(min = DEVICETYPENAME_MIN_LENGTH, max = DEVICETYPENAME_MAX_LENGTH)
    public String getDeviceTypeName() {
        // The type name has its own constants with the same 1 to 128 range.
        return deviceTypeName;
    }

    /**
     * 機器・端末の種類名称を設定する。
     * @param deviceTypeName 機器・端末の種類名称
     */
    @Override
    public void setDeviceTypeName(String deviceTypeName) {
        // Stored without a length check.
        this.deviceTypeName = deviceTypeName;
    }

    /**
     * 機器・端末の製造メーカーを取得する。
     * @return 機器・端末の製造メーカー
     */
    @Override
    @Restriction(min = MANUFACTURER_MIN_LENGTH, max = MANUFACTURER_MAX_LENGTH)
    public String getManufacturer() {
        // Manufacturer is bounded at 1 to 128 characters.
        return manufacturer;
    }

    /**
     * 機器・端末の製造メーカーを設定する。
     * @param manufacturer 機器・端末の製造メーカー
     */
    @Override
    public void setManufacturer(String manufacturer) {
        // Null is accepted and leaves the field unset.
        this.manufacturer = manufacturer;
    }

    /**
     * 機器・端末のIDを取得する。
     * @return 機器・端末のID
     */
    @Override
    @Restriction(min = ID_MIN_LENGTH, max = ID_MAX_LENGTH)
    public String getId() {
        // The device ID gets the widest range in this class, 1 to 256 characters.
        return id;
    }

    /**
     * 機器・端末のIDを設定する。
     * @param id 機器・端末のID
     */
    @Override
    public void setId(String id) {
        // Stored without a length check; a 257-character ID is accepted here and only exceeds the
        // bound declared on the getter.
        this.id = id;
    }

    /**
     * 機器・端末のモデル名を取得する。
     * @return 機器・端末のモデル名
     */
    @Override
    @Restriction(min = MODELNAME_MIN_LENGTH, max = MODELNAME_MAX_LENGTH)
    public String getModelName() {
        // Model name allows 1 to 128 characters.
        return modelName;
    }

    /**
     * 機器・端末のモデル名を設定する。
     * @param modelName 機器・端末のモデル名
     */
    @Override
    public void setModelName(String modelName) {
        // Stored as given.
        this.modelName = modelName;
    }

    /**
     * 機器がネットワークに接続しているかのフラグを取得する。
     * <br>これは内部処理をするわけではなく、
     * <br>機器情報として保持するための項目。
     * @return 機器がネットワークに接続しているかのフラグ
     */
    @Restriction(min = NOT_CONNECTED, max = CONNECTED)
    public Integer getConnectFlag() {
        // The range uses this class's own NOT_CONNECTED and CONNECTED constants, 0 and 1, rather
        // than the ConnectFlag enum of the interface, so only 0 and 1 fall inside it.
        return connectFlag;
    }

    /**
     * 機器がネットワークに接続しているかのフラグを設定する。
     * <br>これは内部処理をするわけではなく、
     * <br>機器情報として保持するための項目。
     * @param connectFlag 機器がネットワークに接続しているかのフラグ
     */
    public void setConnectFlag(Integer connectFlag) {
        // Because the field is an Integer, null remains possible and means the flag was never set.
        this.connectFlag = connectFlag;
    }

    /**
     * 国コードを取得する。
     * @return 国コード
     */
    @Override
    @Restriction(regex = COUNTRY_CODE_REGEX)
    public String getCountryCode() {
        // The pattern is anchored at both ends and takes exactly three capital letters, so JPN
        // matches while jpn, JP and JPNX do not.
        return countryCode;
    }

    /**
     * 国コードを設定する。
     * @param countryCode 国コード
     */
    @Override
    public void setCountryCode(String countryCode) {
        // Stored without case conversion, so a lowercase code stays lowercase and then fails the
        // pattern.
        this.countryCode = countryCode;
    }

}
