/*
 * Abstract base for reservation-style TV actions that extends the placement of TvActionBase with
 * media id, device, board and network fields, plus a required reservation flag. Its strings are
 * bounded through the constants below or tied to UidType and the nested AccessNetworkType, and the
 * flag's range comes from CANCELLATION and RESERVATION. It declares no abstract methods, so a
 * subclass such as TvRecordAction can be empty and still be concrete.
 */
package com.draratro.csx.bda.format.actionlog.tv.action;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;
import com.draratro.csx.bda.format.actionlog.UidType;

/**
 * Tv予約ログの予約実行対象情報
 */
public abstract class TvReserveActionBase extends TvActionBase {

    /**
     * The id and device bounds are 1 to 128, matching the constants of the same names in
     * TvPlayoutAction.
     */
    public static final int ID_MIN_LENGTH = 1;
    public static final int ID_MAX_LENGTH = 128;
    public static final int DEVICETYPE_MIN_LENGTH = 1;
    public static final int DEVICETYPE_MAX_LENGTH = 128;
    public static final int DEVICETYPENAME_MIN_LENGTH = 1;
    public static final int DEVICETYPENAME_MAX_LENGTH = 128;
    /**
     * Board type is narrower, at most 64, like the inherited placement.
     */
    public static final int BOARDTYPE_MIN_LENGTH = 1;
    public static final int BOARDTYPE_MAX_LENGTH = 64;
    /** 予約取消設定値 */
    public static final int CANCELLATION = 0;
    /** 予約設定値 */
    public static final int RESERVATION = 1;

    /**
     * All seven fields start as null, and only reservationFlag is marked mandatory.
     */
    private String idType = null;
    private String id = null;
    private String deviceType = null;
    private String deviceTypeName = null;
    private String boardType = null;
    /**
     * Held as a String; the getter ties it to AccessNetworkType, whose values are LOCAL and
     * REMOTE.
     */
    private String accessNetworkType = null;
    /**
     * A boxed Integer, so an unset flag is null rather than CANCELLATION (0); its declared range
     * is 0 to 1, for example 1 for a reservation.
     */
    private Integer reservationFlag = null;

    /**
     * @return Tvメディア種別
     */
    @Restriction(clazz = UidType.class)
    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    /**
     * @return Tvメディア識別子
     */
    @Restriction(min = ID_MIN_LENGTH, max = ID_MAX_LENGTH)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return 機器種別
     */
    @Restriction(min = DEVICETYPE_MIN_LENGTH, max = DEVICETYPE_MAX_LENGTH)
    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * @return 機器種別名
     */
    @Restriction(min = DEVICETYPENAME_MIN_LENGTH, max = DEVICETYPENAME_MAX_LENGTH)
    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    /**
     * @return 基盤種別
     */
    @Restriction(min = BOARDTYPE_MIN_LENGTH, max = BOARDTYPE_MAX_LENGTH)
    public String getBoardType() {
        return boardType;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    /**
     * @return メディアアクセスネットワーク種別
     */
    @Restriction(clazz = AccessNetworkType.class)
    public String getAccessNetworkType() {
        return accessNetworkType;
    }

    public void setAccessNetworkType(String accessNetworkType) {
        this.accessNetworkType = accessNetworkType;
    }

    /**
     * @return 予約フラグ
     */
    @Restriction(mandatory=true, min = CANCELLATION, max = RESERVATION)
    public Integer getReservationFlag() {
        return reservationFlag;
    }

    /**
     * Stores any Integer exactly as given; the range of 0 to 1 is declared only on the getter.
     */
    public void setReservationFlag(Integer reservationFlag) {
        this.reservationFlag = reservationFlag;
    }

    /**
     * メディアアクセスネットワーク種別 列挙値定義
     */
    public enum AccessNetworkType implements EnumBase {
        /**
         * Each value string equals its constant name.
         */
        LOCAL("LOCAL"),
        REMOTE("REMOTE"),
        ;

        private String value;

        private AccessNetworkType(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return this.value;
        }
    }

}
