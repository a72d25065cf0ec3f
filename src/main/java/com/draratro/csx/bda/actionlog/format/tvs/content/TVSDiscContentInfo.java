/*
 * Builds the disc content record of an action log, which reports type id 1016. Its four string
 * keys come from the nested enum, and each is paired with a string restriction in the static array
 * the constructor passes to the superclass. Each setter stores its value by key name through
 * setObject and returns this.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSDiscContentInfo extends ActionLog.ContentInfo<TVSDiscContentInfo> {

    public enum TVSDiscContentInfoKey implements CSXActionLogField.Key {
        type{public String keyName(){ return "type"; }},
        mediaType{public String keyName(){ return "mediaType"; }},
        mediaFormat{public String keyName(){ return "mediaFormat"; }},
        name{public String keyName(){ return "name"; }};
    }

    private final static int CONTENT_TYPE_ID = 1016;

    /**
     * Only type passes true as the flag, and the others pass false. mediaType has the tightest
     * upper bound at 16, and name has the widest at 128.
     */
    private final static CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(TVSDiscContentInfoKey.type          , true, null, 1, 32),
            new CSXActionLogField.RestrictionString(TVSDiscContentInfoKey.mediaType    , false, null, 1, 16),
            new CSXActionLogField.RestrictionString(TVSDiscContentInfoKey.mediaFormat  , false, null, 1, 32),
            new CSXActionLogField.RestrictionString(TVSDiscContentInfoKey.name         , false, null, 1, 128)
    };

    public TVSDiscContentInfo(){
        super(RESTRICTIONS);
    }

    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }

    public TVSDiscContentInfo setMediaFormat(String value) {
        setObject(TVSDiscContentInfoKey.mediaFormat.keyName(), value);
        return this;
    }

    public TVSDiscContentInfo setMediaType(String value) {
        setObject(TVSDiscContentInfoKey.mediaType.keyName(), value);
        return this;
    }

    public TVSDiscContentInfo setName(String value) {
        setObject(TVSDiscContentInfoKey.name.keyName(), value);
        return this;
    }

    /**
     * Stores under the key "type", the one entry here built with the flag set to true.
     */
    public TVSDiscContentInfo setType(String value) {
        setObject(TVSDiscContentInfoKey.type.keyName(), value);
        return this;
    }
}
