package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.EnumBase;

/**
 * DeviceContentInfoのインターフェース。
 */
public interface ITvsDeviceContentInfo {

    /**
     * 機器・端末の種類。
     *
     * @return 機器・端末の種類
     */
    public String getDeviceType();

    /**
     * 機器・端末の種類。
     *
     * @param deviceType 機器・端末の種類
     */
    public void setDeviceType(String deviceType);

    /**
     * 機器・端末の種類名称。
     *
     * @return 機器・端末の種類名称
     */
    public String getDeviceTypeName();

    /**
     * 機器・端末の種類名称。
     *
     * @param deviceTypeName 機器・端末の種類名称
     */
    public void setDeviceTypeName(String deviceTypeName);

    /**
     * 機器・端末の製造メーカー。
     *
     * @return 機器・端末の製造メーカー
     */
    public String getManufacturer();

    /**
     * 機器・端末の製造メーカー。
     *
     * @param manufacturer 機器・端末の製造メーカー
     */
    public void setManufacturer(String manufacturer);

    /**
     * 機器・端末のID。
     *
     * @return 機器・端末のID
     */
    public String getId();

    /**
     * 機器・端末のID。
     *
     * @param id 機器・端末のID
     */
    public void setId(String id);

    /**
     * 機器・端末のモデル名。
     *
     * @return 機器・端末のモデル名
     */
    public String getModelName();

    /**
     * 機器・端末のモデル名。
     *
     * @param modelName 機器・端末のモデル名
     */
    public void setModelName(String modelName);

    /**
     * 国コード。
     *
     * @return 国コード
     */
    public String getCountryCode();

    /**
     * 国コード。
     *
     * @param countryCode 国コード
     */
    public void setCountryCode(String countryCode);

    /**
     * connectFlagのEnum。
     */
    public static enum ConnectFlag implements EnumBase {
        /**
         * ネットワークに非接続の場合。
         * <br>connectFlagの値が0の場合に適用される。
         */
        NOT_CONNECTED(0),
        /**
         * ネットワークに接続の場合。
         * <br>connectFlagの値が1の場合に適用される。
         */
        CONNECTED(1);
        /**
         * 値。
         */
        private Integer value;
        /**
         * コンストラクタ。
         * @param value 値
         */
        private ConnectFlag(Integer value) {
            // TvsDeviceContentInfo does not reference this enum. Its connectFlag getter is bounded
            // by its own NOT_CONNECTED and CONNECTED constants, which hold the same 0 and 1, so a
            // change to a code here needs the same change there.
            this.value = value;
        }
        /**
         * 値の取得。
         * @return 値
         */
        public Integer getValue() {
            // Returns the raw code, 0 or 1, as an Integer to match the Integer connectFlag field.
            return value;
        }
    }

}
