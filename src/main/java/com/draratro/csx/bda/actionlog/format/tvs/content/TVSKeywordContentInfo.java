/*
 * Builds the keyword content record of an action log, which reports type id 22 and has keys for
 * the keyword, its source and a source detail. Each key from the nested enum is paired with a
 * string restriction in the static array that the constructor gives the superclass. Each setter
 * stores its value by key name through setObject and returns this.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSKeywordContentInfo extends ActionLog.ContentInfo<TVSKeywordContentInfo> {

    public enum TVSKeywordContentInfoKey implements CSXActionLogField.Key {
        keyword{public String keyName(){ return "keyword"; }},
        keywordSource{public String keyName(){ return "keywordSource"; }},
        sourceDetail{public String keyName(){ return "sourceDetail"; }};
    }

    private final static int CONTENT_TYPE_ID = 22;

    /**
     * keyword is the one entry with the flag set to true and has the widest upper bound, 1024,
     * against 32 and 64 for the two source fields.
     */
    private final static CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(TVSKeywordContentInfoKey.keyword        , true, null, 1, 1024),
            new CSXActionLogField.RestrictionString(TVSKeywordContentInfoKey.keywordSource  , false, null, 1, 32),
            new CSXActionLogField.RestrictionString(TVSKeywordContentInfoKey.sourceDetail   , false, null, 1, 64)
    };

    public TVSKeywordContentInfo(){
        super(RESTRICTIONS);
    }

    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }

    public TVSKeywordContentInfo setKeyword(String value) {
        setObject(TVSKeywordContentInfoKey.keyword.keyName(), value);
        return this;
    }

    public TVSKeywordContentInfo setKeywordSource(String value) {
        setObject(TVSKeywordContentInfoKey.keywordSource.keyName(), value);
        return this;
    }

    public TVSKeywordContentInfo setSourceDetail(String value) {
        setObject(TVSKeywordContentInfoKey.sourceDetail.keyName(), value);
        return this;
    }
}
