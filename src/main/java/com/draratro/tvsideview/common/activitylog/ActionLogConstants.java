/*
 * Holds the fixed strings and numbers the action log code reads: an app code, a numeric app id,
 * device type names and ids, a key name, flag strings and a session timeout in seconds.
 */
package com.draratro.tvsideview.common.activitylog;

/**
 * アプリ特有の定数を保持する。
 */
public class ActionLogConstants {

    public static final String appCode = "TVS";
    public static final int appId = 11000;

    public static final String deviceTypeNamePhone = "Phone";
    public static final String deviceTypeNameTablet = "Tablet";

    /**
     * Phone and unknown share "1", and tablet and default share "0", so an id alone cannot tell
     * either pair apart.
     */
    public static final String phoneDeviceTypeId = "1";
    public static final String tabletDeviceTypeId = "0";
    public static final String defaultDeviceTypeId = "0";
    public static final String unknownDeviceTypeId = "1";

    public static final String deprecatedDeviceTypeIdKey = "deprecated_device_type_id";

    /** 0: 有効 */
    public static final String enabledFlag = "0";
    /** 1: 無効 */
    public static final String disabledFlag = "1";
    /**
     * The default flag has the same value as enabledFlag.
     */
    public static final String defaultFlag = "0";

    /**
     *  セッションの無効時間(秒)
     */
    public static final int sessionTimeoutSeconds = 60;
}
