/*
 * Builds the report content record of an action log, which reports type id 1008 and holds an id
 * and value pair of string keys. The constructor passes the static restriction array to the
 * superclass. Both setters store by key name through setObject and return this.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSReportInfoContentInfo extends ActionLog.ContentInfo<TVSReportInfoContentInfo> {

    public enum TVSReportInfoContentInfoKey implements CSXActionLogField.Key {
        id{public String keyName(){ return "id"; }},
        value{public String keyName(){ return "value"; }};
    }

    private final static int CONTENT_TYPE_ID = 1008;

    /**
     * Both entries pass true as the flag, which makes this the only content type here where every
     * entry does, and both are bounded 1 and 128.
     */
    private final static CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(TVSReportInfoContentInfoKey.id   , true, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSReportInfoContentInfoKey.value , true, null, 1, 128)
    };

    public TVSReportInfoContentInfo(){
        super(RESTRICTIONS);
    }

    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }

    public TVSReportInfoContentInfo setId(String value) {
        setObject(TVSReportInfoContentInfoKey.id.keyName(), value);
        return this;
    }

    public TVSReportInfoContentInfo setValue(String value) {
        setObject(TVSReportInfoContentInfoKey.value.keyName(), value);
        return this;
    }
}
