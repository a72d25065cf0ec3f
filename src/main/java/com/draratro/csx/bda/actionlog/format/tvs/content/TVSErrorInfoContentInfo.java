/*
 * Builds the error content record of an action log, which reports type id 1007 and has two string
 * keys, id and additionalInfo. The constructor passes the static restriction array to the
 * superclass. Each setter stores its value by key name through setObject and returns this so calls
 * chain.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSErrorInfoContentInfo extends ActionLog.ContentInfo<TVSErrorInfoContentInfo> {

    public enum TVSErrorInfoContentInfoKey implements CSXActionLogField.Key {
        id{public String keyName(){ return "id"; }},
        additionalInfo{public String keyName(){ return "additionalInfo"; }};
    }

    private final static int CONTENT_TYPE_ID = 1007;

    /**
     * Both entries pass false and no pattern, and the upper bound of 256 on additionalInfo is
     * twice that of id.
     */
    private final static CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(TVSErrorInfoContentInfoKey.id, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSErrorInfoContentInfoKey.additionalInfo, false, null, 1, 256)
    };

    public TVSErrorInfoContentInfo(){
        super(RESTRICTIONS);
    }

    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }

    public TVSErrorInfoContentInfo setAdditionalInfo(String value) {
        setObject(TVSErrorInfoContentInfoKey.additionalInfo.keyName(), value);
        return this;
    }

    public TVSErrorInfoContentInfo setId(String value) {
        setObject(TVSErrorInfoContentInfoKey.id.keyName(), value);
        return this;
    }
}
