/*
 * Playout action data for external devices, which adds a media id type, a media id, a device type,
 * a device type name and a tuning protocol to the detailed placement. All five are Strings that
 * stay null until set, and none is marked mandatory. idType and tuneProtocol are tied by
 * @Restriction to UidType and TuneProtocol, and the other three to bounds of 1 to 128. The id and
 * device fields mirror those in TvReserveActionBase, but this class takes its placement fields
 * from TvDetailedPlacement instead.
 */
package com.draratro.csx.bda.format.actionlog.tv.action;

import com.draratro.csx.bda.format.actionlog.Restriction;
import com.draratro.csx.bda.format.actionlog.UidType;

/**
 * Tv外部機器再生ログのアクション情報（「番組コンテンツ外部機器再生ログ」、「サービスコンテンツ外部機器再生ログ」）
 */
public class TvPlayoutAction extends TvDetailedPlacement {

    /**
     * These have the same names and values as the constants in TvReserveActionBase, but the two
     * sets are independent of each other.
     */
    public static final int ID_MIN_LENGTH = 1;
    public static final int ID_MAX_LENGTH = 128;
    public static final int DEVICETYPE_MIN_LENGTH = 1;
    public static final int DEVICETYPE_MAX_LENGTH = 128;
    public static final int DEVICETYPENAME_MIN_LENGTH = 1;
    public static final int DEVICETYPENAME_MAX_LENGTH = 128;

    private String idType = null;
    private String id = null;
    private String deviceType = null;
    private String deviceTypeName = null;
    /**
     * Carries the same TuneProtocol link as the field in TvPlayAction.
     */
    private String tuneProtocol = null;

    /**
     * @return TvメディアID種別
     */
    @Restriction(clazz = UidType.class)
    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    /**
     * @return TvメディアID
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
     * @return チューニングプロトコル
     */
    @Restriction(clazz = TuneProtocol.class)
    public String getTuneProtocol() {
        return tuneProtocol;
    }

    public void setTuneProtocol(String tuneProtocol) {
        this.tuneProtocol = tuneProtocol;
    }

}
