/*
 * Holds the common header of a version 1.0 action log as mutable fields that start null. The
 * header covers the log id, time zone, timestamp, location, network, user id, service and
 * application details, and action type. Format rules sit on the getters as Restriction
 * annotations, built from the regex and minimum constants declared here or from classes such as
 * LocationType passed as clazz. The setters store values with no checks. getLogVersion fixes the
 * version string at "1.0", and ActionLogV10 adds the serviceInfo, action and contents sections on
 * top.
 */
package com.draratro.csx.bda.format.actionlog.v10;

import com.draratro.csx.bda.format.actionlog.ActionLogBase;
import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.LocationType;
import com.draratro.csx.bda.format.actionlog.NetworkType;
import com.draratro.csx.bda.format.actionlog.Restriction;
import com.draratro.csx.bda.format.actionlog.ServiceId;
import com.draratro.csx.bda.format.actionlog.UidType;

import java.util.List;

/**
 * ActionLogのバージョン1.0用テンプレートモデルクラス<br/>共通部分のみ(serviceInfo, action, contents部なし)<br/>
 *
 */
public class ActionLogV10Base extends ActionLogBase {

    /** logIdのフォーマット定義 */
    public static final String LOG_ID_REGEX = "^[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}$";

    /** timeZoneのフォーマット定義 */
    public static final String TIME_ZONE_REGEX = "^[\\+|\\-]?[0-9]{4}$";

    /** timeStampのデフォルト最小値定義 */
    public static final int TIME_STAMP_MIN = 0;

    /** versionOfServiceのフォーマット定義 */
    public static final String VERSION_OF_SERVICE_REGEX = "^[0-9.]{1,8}$";

    /** ログID */
    private String logId = null;

    /** 利用者の相対UTCのタイムゾーンオフセット */
    private String timeZone = null;

    /** タイムスタンプ */
    private Long timeStamp = null;

    /** 取得位置情報種別 */
    private String locationType = null;

    /** 位置情報 */
    private String location = null;

    /** ネットワーク種別 */
    private String networkType = null;

    /** 取得ID種別 */
    private String uidType = null;

    /** ID */
    private String uid = null;

    /** サービスID */
    private String serviceId = null;

    /** クライアントアプリケーションID */
    private String applicationId = null;

    /** クライアントアプリケーションバージョン */
    private String versionOfService = null;

    /** 連動アプリID */
    private List<String> relatedApplicationID = null;

    /** 行動種別ID */
    private Integer actionTypeID = null;

    /**
     * @return logVersion
     */
    @Override
    public String getLogVersion() {
        // The value is a constant rather than a field, so no setter can change it, and every
        // subclass reports "1.0" unless it overrides this method.
        return "1.0";
    }

    /**
     * @return logId
     */
    @Restriction(mandatory = true, regex = LOG_ID_REGEX)
    public String getLogId() {
        // LOG_ID_REGEX needs lowercase hex in groups of 8-4-4-4-12, with the third group starting
        // with 4. So "123e4567-e89b-42d3-a456-426614174000" fits, while the same text in
        // uppercase, or with "12d3" as the third group, does not.
        return logId;
    }

    /**
     * @param logId セットする logId
     */
    public void setLogId(final String logId) {
        this.logId = logId;
    }

    /**
     * @return timeZone
     */
    @Restriction(mandatory = true, regex = TIME_ZONE_REGEX)
    public String getTimeZone() {
        // TIME_ZONE_REGEX takes four digits with an optional leading sign, so "+0900", "-0500" and
        // "0900" fit, but "+09:00" and "+9" do not.
        return timeZone;
    }

    /**
     * @param timeZone セットする timeZone
     */
    public void setTimeZone(final String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * @return timeStamp
     */
    @Restriction(mandatory = true, min = TIME_STAMP_MIN)
    public Long getTimeStamp() {
        // The boxed Long lets null stand for an unset value. The Restriction minimum is 0, so any
        // negative timestamp falls outside the declared range.
        return timeStamp;
    }

    /**
     * @param timeStamp セットする timeStamp
     */
    public void setTimeStamp(final Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * @return locationType
     */
    @Restriction(clazz = LocationType.class, mandatory = true)
    public String getLocationType() {
        return locationType;
    }

    /**
     * @param locationType セットする locationType
     */
    public void setLocationType(final String locationType) {
        this.locationType = locationType;
    }

    /**
     * Unlike most header fields, location has no Restriction, so nothing here constrains its
     * format or presence.
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location セットする location
     */
    public void setLocation(final String location) {
        this.location = location;
    }

    /**
     * @return networkType
     */
    @Restriction(clazz = NetworkType.class, mandatory = true)
    public String getNetworkType() {
        return networkType;
    }

    /**
     * @param networkType セットする networkType
     */
    public void setNetworkType(final String networkType) {
        this.networkType = networkType;
    }

    /**
     * @return uidType
     */
    @Restriction(clazz = UidType.class, mandatory = true)
    public String getUidType() {
        return uidType;
    }

    /**
     * @param uidType セットする uidType
     */
    public void setUidType(final String uidType) {
        this.uidType = uidType;
    }

    /**
     * @return uid
     */
    public String getUid() {
        // uid also carries no Restriction, even though uidType is marked mandatory.
        return uid;
    }

    /**
     * @param uid セットする uid
     */
    public void setUid(final String uid) {
        this.uid = uid;
    }

    /**
     * @return serviceId
     */
    @Restriction(clazz = ServiceId.class, mandatory = true)
    public String getServiceId() {
        return serviceId;
    }

    /**
     * @param serviceId セットする serviceId
     */
    public void setServiceId(final String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * @return applicationId
     */
    @Restriction(mandatory = true)
    public String getApplicationId() {
        // applicationId is mandatory but has no length or pattern constraint.
        return applicationId;
    }

    /**
     * @param applicationId セットする applicationId
     */
    public void setApplicationId(final String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * @return versionOfService
     */
    @Restriction(mandatory = true, regex = VERSION_OF_SERVICE_REGEX)
    public String getVersionOfService() {
        // VERSION_OF_SERVICE_REGEX allows 1 to 8 digits and dots in any order. So "1.2.3" fits,
        // "1.2.3-beta" does not, and "10.20.300" fails because it is 9 characters long.
        return versionOfService;
    }

    /**
     * @param versionOfService セットする versionOfService
     */
    public void setVersionOfService(final String versionOfService) {
        this.versionOfService = versionOfService;
    }

    /**
     * <u>アプリケーションコードで呼び出してはいけない。</u>
     *
     * @return relatedApplicationID
     */
    @Deprecated
    public List<String> getRelatedApplicationId() {
        // Returns the stored list reference, not a copy.
        return relatedApplicationID;
    }

    /**
     * <u>アプリケーションコードで呼び出してはいけない。</u>
     *
     * @param relatedApplicationID セットする relatedApplicationID
     */
    @Deprecated
    public void setRelatedApplicationId(final List<String> relatedApplicationID) {
        this.relatedApplicationID = relatedApplicationID;
    }

    /**
     * @return actionTypeID
     */
    @Restriction(clazz = ActionTypeId.class)
    public Integer getActionTypeId() {
        // actionTypeID is declared against ActionTypeId, but unlike the other class-bound fields
        // it is not marked mandatory.
        return actionTypeID;
    }

    /**
     * @param actionTypeID セットする actionTypeID
     */
    public void setActionTypeId(final Integer actionTypeID) {
        this.actionTypeID = actionTypeID;
    }

}
