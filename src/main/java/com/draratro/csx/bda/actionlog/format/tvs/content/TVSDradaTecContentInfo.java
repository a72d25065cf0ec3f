/*
 * Builds the TVSDradaTec content record of an action log, which reports type id 42 and has three
 * string keys declared in the nested enum. The constructor hands the static restriction array to
 * the superclass. Setters store values by key name through setObject and return this for chaining.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSDradaTecContentInfo extends ActionLog.ContentInfo<TVSDradaTecContentInfo> {

    public enum TVSDradaTecContentInfoKey implements CSXActionLogField.Key {
        contentType{public String keyName(){ return "contentType"; }},
        serviceId{public String keyName(){ return "serviceId"; }},
        contentId{public String keyName(){ return "contentId"; }};
    }

    private final static int CONTENT_TYPE_ID = 42;

    /**
     * serviceId and contentId pass true as the flag, while contentType passes false. contentId
     * allows up to 256, against 128 for the other two.
     */
    private final static CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(TVSDradaTecContentInfoKey.contentType        , false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSDradaTecContentInfoKey.serviceId    , true, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSDradaTecContentInfoKey.contentId   , true, null, 1, 256)
    };

    public TVSDradaTecContentInfo(){
        super(RESTRICTIONS);
    }

    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }

    public TVSDradaTecContentInfo setContentId(String value) {
        setObject(TVSDradaTecContentInfoKey.contentId.keyName(), value);
        return this;
    }

    public TVSDradaTecContentInfo setContentType(String value) {
        setObject(TVSDradaTecContentInfoKey.contentType.keyName(), value);
        return this;
    }

    /**
     * Takes a String, whereas the serviceId setter of TVSProgramCDNContentInfo takes an Integer.
     */
    public TVSDradaTecContentInfo setServiceId(String value) {
        setObject(TVSDradaTecContentInfoKey.serviceId.keyName(), value);
        return this;
    }
}
