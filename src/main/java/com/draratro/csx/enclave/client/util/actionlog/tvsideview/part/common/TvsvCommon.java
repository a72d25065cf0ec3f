package com.draratro.csx.enclave.client.util.actionlog.tvsideview.part.common;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVAppMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.common.CommonPartVer01;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * Common Data part that stores data common to several scenes for TvSideView.
 */
public class TvsvCommon extends CommonPartVer01 {

    /**
     * Key to access to Device Type.
     */
    private static final String DEVICE_TYPE = "devicetype";

    private static final String DEVICE_ID = "deviceid";
    private static final String OS_VERSION = "osversion";
    /**
     * Kept as a constant so that the annotation on getLanguageCode can use it. It allows an empty
     * string or up to 3 lowercase letters.
     */
    private static final String REGEX_LANGUAGE_CD = "^[a-z]{0,3}$";

    /**
     * Key to access to Language Code (up to 3 lowercase letters).
     */
    private static final String LANGUAGE_CODE = "languagecode";
    private static final String COUNTRY_CODE = "countrycode";

    /**
     * Mode for Device Type.
     * 
     * @return Device Type.
     */
    @TSVAppMsgIndex(1)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,32}$")
    public final String getDeviceType() {
        // The indices run 1 to 5 in this order: device type, device id, OS version, country code,
        // language code. Device type allows 0 to 32 printable ASCII characters.
        return ActionLogCaster.object2String(getAppMsg(DEVICE_TYPE));
    }

    /**
     * Set Device Type.
     * 
     * @param deviceType Device Type.
     */
    public final void setDeviceType(String deviceType) {
        putAppMsg(DEVICE_TYPE, deviceType);
    }

    /**
     * Mode for Device ID.
     * 
     * @return Device ID.
     */
    @TSVAppMsgIndex(2)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,256}$")
    public final String getDeviceId() {
        // Device id allows up to 256 printable ASCII characters, far more than the other fields.
        return ActionLogCaster.object2String(getAppMsg(DEVICE_ID));
    }

    /**
     * Set Device Id.
     * 
     * @param deviceId Device Id.
     */
    public final void setDeviceId(String deviceId) {
        putAppMsg(DEVICE_ID, deviceId);
    }

    /**
     * Get OS version.
     * 
     * @return OS version.
     */
    @TSVAppMsgIndex(3)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,32}$")
    public final String getOsVersion() {
        // OS version allows 0 to 32 printable ASCII characters.
        return ActionLogCaster.object2String(getAppMsg(OS_VERSION));
    }

    /**
     * Set OS version.
     * 
     * @param osversion OS version.
     */
    public final void setOsVersion(String osversion) {
        putAppMsg(OS_VERSION, osversion);
    }

    /**
     * Mode for Country Code.
     * 
     * @return Country Code.
     */
    @TSVAppMsgIndex(4)
    @ValidateActionLog(regex = "^[A-Z]{0,3}$")
    public final String getCountryCode() {
        // Country code allows an empty string or up to 3 uppercase letters. Language code is the
        // opposite and must be lowercase.
        return ActionLogCaster.object2String(getAppMsg(COUNTRY_CODE));
    }

    /**
     * Set Country Code.
     * 
     * @param countryCode Country Code.
     */
    public final void setCountryCode(String countryCode) {
        putAppMsg(COUNTRY_CODE, countryCode);
    }

    /**
     * Mode for Language Code.
     * 
     * @return Language Code.
     */
    @TSVAppMsgIndex(5)
    @ValidateActionLog(regex = REGEX_LANGUAGE_CD)
    public final String getLanguageCode() {
        return ActionLogCaster.object2String(getAppMsg(LANGUAGE_CODE));
    }

    /**
     * Set Language Code.
     * 
     * @param languageCode Language Code.
     */
    public final void setLanguageCode(String languageCode) {
        putAppMsg(LANGUAGE_CODE, languageCode);
    }

    /**
     * Always reports the app message as valid. Only the annotations constrain these fields.
     */
    @Override
    public boolean validateAppMsg() {
        return true;
    }

}
