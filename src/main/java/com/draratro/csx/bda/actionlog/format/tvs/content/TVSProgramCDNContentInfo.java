/*
 * Builds the program content record of an action log, which reports type id 9000 and has ten keys
 * from the nested enum. The static restriction array pairs each key with a string or integer
 * restriction, and the constructor hands it to the superclass. Setters store values under the
 * key's name through setObject and return this. serviceId and timezoneOffset take an Integer to
 * match their integer restrictions, and startTime is paired with a pattern instead of length
 * bounds.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSProgramCDNContentInfo extends ActionLog.ContentInfo<TVSProgramCDNContentInfo> {

    public enum TVSProgramCDNContentInfoKey implements CSXActionLogField.Key {
        type{public String keyName(){ return "type";  }},
        broadcastType {public String keyName(){ return "broadcastType"; }},
        serviceId {public String keyName(){ return "serviceId"; }},
        programName {public String keyName(){ return "programName"; }},
        srvName {public String keyName(){ return "srvName"; }},
        startTime {public String keyName(){ return "startTime"; }},
        timezoneOffset {public String keyName(){ return "timezoneOffset"; }},
        adUrl {public String keyName(){ return "adUrl"; }},
        linkUrl {public String keyName(){ return "linkUrl"; }},
        fileFormat {public String keyName(){ return "fileFormat"; }};
    }

    /**
     * Matches four digits, a dash, two digits, a dash, two digits, a literal T, then three
     * colon-separated pairs of digits. It checks only digits and separators, so
     * "9999-99-99T99:99:99" matches, while a trailing Z, an offset or fractional seconds make the
     * value fail.
     */
    private final static String REGEX_START_TIME = "^[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}$";

    private final static int CONTENT_TYPE_ID = 9000;

    /**
     * Only type passes true. serviceId is bounded 0 to 100000 and timezoneOffset -12 to 12, and
     * startTime passes the pattern with both bounds set to 0. programName is capped at 30, and
     * srvName and fileFormat at 15, far below the 1024 of the two URL keys.
     */
    private final static CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(TVSProgramCDNContentInfoKey.type          , true, null, 1, 32),
            new CSXActionLogField.RestrictionString(TVSProgramCDNContentInfoKey.broadcastType , false, null, 1, 64),
            new CSXActionLogField.RestrictionInteger(TVSProgramCDNContentInfoKey.serviceId     , false, 0, 100000),
            new CSXActionLogField.RestrictionString(TVSProgramCDNContentInfoKey.programName   , false, null, 1, 30),
            new CSXActionLogField.RestrictionString(TVSProgramCDNContentInfoKey.srvName       , false, null, 1, 15),
            new CSXActionLogField.RestrictionString(TVSProgramCDNContentInfoKey.startTime     ,
                    false, REGEX_START_TIME, 0, 0),
            new CSXActionLogField.RestrictionInteger(TVSProgramCDNContentInfoKey.timezoneOffset, false, -12, 12),
            new CSXActionLogField.RestrictionString(TVSProgramCDNContentInfoKey.adUrl         , false, null, 1, 1024),
            new CSXActionLogField.RestrictionString(TVSProgramCDNContentInfoKey.linkUrl       , false, null, 1, 1024),
            new CSXActionLogField.RestrictionString(TVSProgramCDNContentInfoKey.fileFormat    , false, null, 1, 15)
    };

    public TVSProgramCDNContentInfo(){
        super(RESTRICTIONS);
    }

    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }

    public TVSProgramCDNContentInfo setAdUrl(String value) {
        setObject(TVSProgramCDNContentInfoKey.adUrl.keyName(), value);
        return this;
    }

    public TVSProgramCDNContentInfo setBroadcastType(String value) {
        setObject(TVSProgramCDNContentInfoKey.broadcastType.keyName(), value);
        return this;
    }

    public TVSProgramCDNContentInfo setFileFormat(String value) {
        setObject(TVSProgramCDNContentInfoKey.fileFormat.keyName(), value);
        return this;
    }

    public TVSProgramCDNContentInfo setLinkUrl(String value) {
        setObject(TVSProgramCDNContentInfoKey.linkUrl.keyName(), value);
        return this;
    }

    public TVSProgramCDNContentInfo setProgramName(String value) {
        setObject(TVSProgramCDNContentInfoKey.programName.keyName(), value);
        return this;
    }

    /**
     * Takes an Integer in 0 to 100000, unlike the String serviceId of TVSDradaTecContentInfo.
     */
    public TVSProgramCDNContentInfo setServiceId(Integer value) {
        // Stores the boxed Integer itself rather than its text, so the value reaches setObject as
        // an Integer, matching the integer restriction on this key.
        setObject(TVSProgramCDNContentInfoKey.serviceId.keyName(), value);
        return this;
    }

    public TVSProgramCDNContentInfo setSrvName(String value) {
        setObject(TVSProgramCDNContentInfoKey.srvName.keyName(), value);
        return this;
    }

    /**
     * The value is passed on as given with no conversion, so a caller must format it to the
     * REGEX_START_TIME shape before calling.
     */
    public TVSProgramCDNContentInfo setStartTime(String value) {
        setObject(TVSProgramCDNContentInfoKey.startTime.keyName(), value);
        return this;
    }

    /**
     * A fractional value cannot be passed, since the parameter is an Integer, and the bounds on
     * this key are -12 and 12.
     */
    public TVSProgramCDNContentInfo setTimezoneOffset(Integer value) {
        setObject(TVSProgramCDNContentInfoKey.timezoneOffset.keyName(), value);
        return this;
    }

    public TVSProgramCDNContentInfo setType(String value) {
        setObject(TVSProgramCDNContentInfoKey.type.keyName(), value);
        return this;
    }
}
