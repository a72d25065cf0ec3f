/*
 * Describes the service-info section of an action log as a set of named, validated fields. A fixed
 * restriction table is handed to the ActionLog.ServiceInfo superclass, so every instance carries
 * the same rules. The nested enum supplies the wire name for each field through keyName. Each
 * fluent setter stores its value under that name through the inherited setObject and returns this,
 * so calls can be chained.
 */
package com.draratro.csx.bda.actionlog.format.tvs.serviceinfo;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import java.util.List;

public class TVSServiceInfo extends ActionLog.ServiceInfo {

    /**
     * Matches exactly three uppercase ASCII letters: "ABC" passes, while "AB", "abc" and "ABCD"
     * fail.
     */
    private static final String REGEX_COUNTRY_CODE = "^[A-Z]{3}$";
    /**
     * Matches exactly three lowercase letters, the mirror of the country pattern: "abc" passes,
     * "ABC" fails.
     */
    private static final String REGEX_LANGUAGE_CODE = "^[a-z]{3}$";
    /**
     * Allows 1 to 255 characters from the class shown. Both deviceId and calDeviceId use this
     * pattern, so changing it affects both fields.
     */
    private static final String REGEX_DEVICE_ID = "^[0-9a-zA-Z-_]{1,255}$";

    /**
     * Allows 1 to 5 decimal digits: "0" and "99999" pass, while "100000" and "" fail. eventId is
     * stored as a String, so this pattern is its only numeric check.
     */
    private static final String REGEX_EVENT_ID = "^\\d{1,5}$";

    //@formatter:off
    private static final CSXActionLogField.Restriction[] RESTRICTION = {
            new CSXActionLogField.RestrictionString(TVSServiceInfoKey.adId, false, null, 1, 256),
            new CSXActionLogField.RestrictionBoolean(TVSServiceInfoKey.isAdIdOptIn, false),
            new CSXActionLogField.RestrictionString(TVSServiceInfoKey.clientId, false ,null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSServiceInfoKey.countryCode, true, REGEX_COUNTRY_CODE, 0 ,0),
            new CSXActionLogField.RestrictionString(TVSServiceInfoKey.deviceId, true, REGEX_DEVICE_ID, 0 ,0),
            new CSXActionLogField.RestrictionString(TVSServiceInfoKey.languageCode, true, REGEX_LANGUAGE_CODE, 0 ,0),
            new CSXActionLogField.RestrictionString(TVSServiceInfoKey.osVersion, true, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSServiceInfoKey.calDeviceId, false, REGEX_DEVICE_ID, 0 ,0),
            new CSXActionLogField.RestrictionArrayString(TVSServiceInfoKey.deviceTypeList, false, null, 1, 128, 0, 30),
            new CSXActionLogField.RestrictionArrayString(TVSServiceInfoKey.deviceTypeNameList, false, null, 1, 128, 0, 30),
            new CSXActionLogField.RestrictionString(TVSServiceInfoKey.currentScreenId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSServiceInfoKey.previousScreenId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSServiceInfoKey.xperiaGeneration, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(TVSServiceInfoKey.splitmodeType, false, null, 1, 16),
            new CSXActionLogField.RestrictionString(TVSServiceInfoKey.rotationType, false, null, 1, 16),
            new CSXActionLogField.RestrictionArrayString(TVSServiceInfoKey.loggedInService, false, null, 1, 128, 0, 4),
            new CSXActionLogField.RestrictionString(TVSServiceInfoKey.providerId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSServiceInfoKey.eventId, false, REGEX_EVENT_ID, 0, 0)
    };
    //@formatter:on

    public enum TVSServiceInfoKey implements CSXActionLogField.Key {

        /**
         * Each constant overrides keyName to return a string spelled exactly like the constant.
         * The setters use that string, not the enum itself, as the stored key, so renaming a
         * constant without changing its returned string keeps the stored key unchanged.
         */
        adId {
            @Override
            public String keyName() {
                return "adId";
            }},
        isAdIdOptIn {
            @Override
            public String keyName() {
                return "isAdIdOptIn";
            }},
        clientId {
            @Override
            public String keyName() {
                return "clientId";
            }},
        countryCode {
            @Override
            public String keyName() {
                return "countryCode";
            }},
        deviceId {
            @Override
            public String keyName() {
                return "deviceId";
            }},
        languageCode {
            @Override
            public String keyName() {
                return "languageCode";
            }},
        osVersion {
            @Override
            public String keyName() {
                return "osVersion";
            }},
        calDeviceId {
            @Override
            public String keyName() {
                return "calDeviceId";
            }},
        deviceTypeList {
            @Override
            public String keyName() {
                return "deviceTypeList";
            }},
        deviceTypeNameList {
            @Override
            public String keyName() {
                return "deviceTypeNameList";
            }},
        currentScreenId {
            @Override
            public String keyName() {
                return "currentScreenId";
            }},
        previousScreenId {
            @Override
            public String keyName() {
                return "previousScreenId";
            }},
        xperiaGeneration {
            @Override
            public String keyName() {
                return "xperiaGeneration";
            }},
        splitmodeType {
            @Override
            public String keyName() {
                return "splitmodeType";
            }},
        rotationType {
            @Override
            public String keyName() {
                return "rotationType";
            }},
        loggedInService {
            @Override
            public String keyName() {
                return "loggedInService";
            }},
        providerId {
            @Override
            public String keyName() {
                return "providerId";
            }},
        eventId {
            @Override
            public String keyName() {
                return "eventId";
            }}
    }

    /**
     * The superclass receives RESTRICTION, where each entry names a key. The boolean is true only
     * for countryCode, deviceId, languageCode and osVersion. Regex-checked strings pass 0, 0 as
     * the two numbers. Plain strings pass a null pattern with bounds such as 1, 128. Array entries
     * add a second pair: 0, 30 for the two device type lists and 0, 4 for loggedInService.
     */
    public TVSServiceInfo() {
        super(RESTRICTION);
    }

    /**
     * Every setter follows this shape: look up the key name, call setObject, return this. This
     * allows chains such as new TVSServiceInfo().setAdId(a).setClientId(c).
     */
    public TVSServiceInfo setAdId(String adId) {
        setObject(TVSServiceInfoKey.adId.keyName(), adId);
        return this;
    }
    public TVSServiceInfo setCalDeviceId(String calDeviceId) {
        setObject(TVSServiceInfoKey.calDeviceId.keyName(), calDeviceId);
        return this;
    }
    public TVSServiceInfo setClientId(String clientId) {
        setObject(TVSServiceInfoKey.clientId.keyName(), clientId);
        return this;
    }
    public TVSServiceInfo setCountryCode(String countryCode) {
        setObject(TVSServiceInfoKey.countryCode.keyName(), countryCode);
        return this;
    }
    public TVSServiceInfo setCurrentScreenId(String currentScreenId) {
        setObject(TVSServiceInfoKey.currentScreenId.keyName(), currentScreenId);
        return this;
    }
    public TVSServiceInfo setDeviceId(String deviceId) {
        setObject(TVSServiceInfoKey.deviceId.keyName(), deviceId);
        return this;
    }
    /**
     * Passes the caller's list to setObject. Its per-element and count limits come from the
     * matching RestrictionArrayString entry.
     */
    public TVSServiceInfo setDeviceTypeList(List<String> deviceTypeList ) {
        setObject(TVSServiceInfoKey.deviceTypeList.keyName(), deviceTypeList);
        return this;
    }
    public TVSServiceInfo setDeviceTypeNameList(List<String> deviceTypeNameList ) {
        setObject(TVSServiceInfoKey.deviceTypeNameList.keyName(), deviceTypeNameList);
        return this;
    }
    /**
     * Takes a String so the digit pattern can check it; a numeric id must be converted first, e.g.
     * 42 becomes "42".
     */
    public TVSServiceInfo setEventId(String eventId) {
        setObject(TVSServiceInfoKey.eventId.keyName(), eventId);
        return this;
    }
    /**
     * Takes a boxed Boolean, the type matched by the RestrictionBoolean entry for this key.
     */
    public TVSServiceInfo setIsAdIdOptIn(Boolean isAdIdOptIn) {
        setObject(TVSServiceInfoKey.isAdIdOptIn.keyName(), isAdIdOptIn);
        return this;
    }
    public TVSServiceInfo setLanguageCode(String languageCode) {
        setObject(TVSServiceInfoKey.languageCode.keyName(), languageCode);
        return this;
    }
    /**
     * Its restriction entry carries 0 and 4 as the second pair of numbers, where the device type
     * lists carry 0 and 30.
     */
    public TVSServiceInfo setLoggedInService(List<String> loggedInService ) {
        setObject(TVSServiceInfoKey.loggedInService.keyName(), loggedInService);
        return this;
    }
    public TVSServiceInfo setOsVersion(String osVersion) {
        setObject(TVSServiceInfoKey.osVersion.keyName(), osVersion);
        return this;
    }
    public TVSServiceInfo setPreviousScreenId(String previousScreenId) {
        setObject(TVSServiceInfoKey.previousScreenId.keyName(), previousScreenId);
        return this;
    }
    public TVSServiceInfo setProviderId(String providerId) {
        setObject(TVSServiceInfoKey.providerId.keyName(), providerId);
        return this;
    }
    public TVSServiceInfo setRotationType(String rotationType) {
        setObject(TVSServiceInfoKey.rotationType.keyName(), rotationType);
        return this;
    }
    public TVSServiceInfo setSplitmodeType(String splitmodeType) {
        setObject(TVSServiceInfoKey.splitmodeType.keyName(), splitmodeType);
        return this;
    }
    public TVSServiceInfo setXperiaGeneration(String xperiaGeneration) {
        setObject(TVSServiceInfoKey.xperiaGeneration.keyName(), xperiaGeneration);
        return this;
    }
}
