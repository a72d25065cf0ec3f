/*
 * Builds the media content record of an action log, which reports type id 1014 and has id, name,
 * type and category string keys from the nested enum. The constructor passes the static
 * restriction array to the superclass. Each setter stores its value under the key's name through
 * setObject and returns this, so a record can be filled in one chained expression.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSMediaContentContentInfo extends ActionLog.ContentInfo<TVSMediaContentContentInfo> {

    /**
     * The space before the body in id and name has no effect, and keyName still returns text equal
     * to each constant's name.
     */
    public enum TVSMediaContentContentInfoKey implements CSXActionLogField.Key {
        id {public String keyName(){ return "id"; }},
        name {public String keyName(){ return "name"; }},
        type{public String keyName(){ return "type"; }},
        category{public String keyName(){ return "category"; }};
    }

    private final static int CONTENT_TYPE_ID = 1014;

    /**
     * Only id passes true, and the upper bound is 256 for id and name and 128 for type and
     * category.
     */
    private final static CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(TVSMediaContentContentInfoKey.id      , true, null, 1, 256),
            new CSXActionLogField.RestrictionString(TVSMediaContentContentInfoKey.name    , false, null, 1, 256),
            new CSXActionLogField.RestrictionString(TVSMediaContentContentInfoKey.type    , false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSMediaContentContentInfoKey.category, false, null, 1, 128)
    };

    public TVSMediaContentContentInfo(){
        super(RESTRICTIONS);
    }

    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }

    public TVSMediaContentContentInfo setCategory(String value) {
        setObject(TVSMediaContentContentInfoKey.category.keyName(), value);
        return this;
    }

    public TVSMediaContentContentInfo setId(String value) {
        setObject(TVSMediaContentContentInfoKey.id.keyName(), value);
        return this;
    }

    public TVSMediaContentContentInfo setName(String value) {
        setObject(TVSMediaContentContentInfoKey.name.keyName(), value);
        return this;
    }

    public TVSMediaContentContentInfo setType(String value) {
        setObject(TVSMediaContentContentInfoKey.type.keyName(), value);
        return this;
    }
}
