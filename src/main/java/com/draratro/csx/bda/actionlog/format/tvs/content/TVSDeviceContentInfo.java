/*
 * Builds the device content record of an action log, which reports type id 1002. Seven keys are
 * declared in the nested enum, and each is paired with a restriction in a static array that the
 * constructor passes to the superclass. connectFlag gets an integer restriction and countryCode a
 * pattern, while the others get string bounds. Setters store a value under the key's name through
 * the inherited setObject and return this for chaining.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSDeviceContentInfo extends ActionLog.ContentInfo<TVSDeviceContentInfo> {

    public enum TVSDeviceContentInfoKey implements CSXActionLogField.Key {
        deviceType{public String keyName(){ return "deviceType"; }},
        deviceTypeName{public String keyName(){ return "deviceTypeName"; }},
        manufacturer{public String keyName(){ return "manufacturer"; }},
        id{public String keyName(){ return "id"; }},
        modelName{public String keyName(){ return "modelName"; }},
        connectFlag{public String keyName(){ return "connectFlag"; }},
        countryCode{public String keyName(){ return "countryCode"; }};
    }

    /**
     * Matches exactly three uppercase ASCII letters and nothing else, so "ABC" matches while "ab",
     * "ABCD" and "AB1" do not.
     */
    private final static String REGEX_COUNTRY_CODE = "^[A-Z]{3}$";

    private final static int CONTENT_TYPE_ID = 1002;

    /**
     * id allows the longest value, with an upper bound of 256, while the other free-text strings
     * stop at 128. connectFlag is the only integer entry, bounded 0 and 1. countryCode is the only
     * string entry that passes a pattern, and its bounds are both set to 0.
     */
    private final static CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(TVSDeviceContentInfoKey.deviceType    , false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSDeviceContentInfoKey.deviceTypeName, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSDeviceContentInfoKey.manufacturer  , false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSDeviceContentInfoKey.id            , false, null, 1, 256),
            new CSXActionLogField.RestrictionString(TVSDeviceContentInfoKey.modelName     , false, null, 1, 128),
            new CSXActionLogField.RestrictionInteger(TVSDeviceContentInfoKey.connectFlag , false, 0, 1),
            new CSXActionLogField.RestrictionString(TVSDeviceContentInfoKey.countryCode   , false, REGEX_COUNTRY_CODE, 0, 0)
    };

    public TVSDeviceContentInfo(){
        super(RESTRICTIONS);
    }

    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }

    /**
     * Takes an Integer, unlike every other setter here, to match the integer restriction on
     * connectFlag with bounds 0 and 1. Since the parameter is boxed, null can also be passed.
     */
    public TVSDeviceContentInfo setConnectFlag(Integer value) {
        setObject(TVSDeviceContentInfoKey.connectFlag.keyName(), value);
        return this;
    }

    /**
     * The value is stored as given, with no uppercasing or trimming in this class, so "abc" would
     * not match the three-letter uppercase pattern.
     */
    public TVSDeviceContentInfo setCountryCode(String value) {
        setObject(TVSDeviceContentInfoKey.countryCode.keyName(), value);
        return this;
    }

    public TVSDeviceContentInfo setDeviceType(String value) {
        setObject(TVSDeviceContentInfoKey.deviceType.keyName(), value);
        return this;
    }

    public TVSDeviceContentInfo setDeviceTypeName(String value) {
        setObject(TVSDeviceContentInfoKey.deviceTypeName.keyName(), value);
        return this;
    }

    public TVSDeviceContentInfo setId(String value) {
        setObject(TVSDeviceContentInfoKey.id.keyName(), value);
        return this;
    }

    public TVSDeviceContentInfo setManufacturer(String value) {
        setObject(TVSDeviceContentInfoKey.manufacturer.keyName(), value);
        return this;
    }

    public TVSDeviceContentInfo setModelName(String value) {
        setObject(TVSDeviceContentInfoKey.modelName.keyName(), value);
        return this;
    }
}
