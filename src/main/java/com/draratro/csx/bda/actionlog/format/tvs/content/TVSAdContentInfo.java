/*
 * Builds the ad content record of an action log, which reports type id 2. A caller creates an
 * instance and chains setters, and each setter stores its value under its key's name through the
 * inherited setObject. Each of the six keys is declared in the nested enum and paired with a
 * string restriction in a static array. The constructor hands that one array to the superclass, so
 * every instance receives the same array object.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSAdContentInfo extends ActionLog.ContentInfo<TVSAdContentInfo> {

    /**
     * Each constant overrides keyName to return text equal to its own name, so renaming a constant
     * leaves the stored key unchanged unless the string is edited too.
     */
    public enum TVSAdContentInfoKey implements CSXActionLogField.Key {
        windowId{public String keyName(){ return "windowId"; }},
        platform{public String keyName(){ return "platform"; }},
        provider{public String keyName(){ return "provider"; }},
        title{public String keyName(){ return "title"; }},
        url{public String keyName(){ return "url"; }},
        landingUrl{public String keyName(){ return "landingUrl"; }};
    }

    private final static int CONTENT_TYPE_ID = 2;

    /**
     * Holds one string restriction per key, in enum order, and all six pass false and no pattern.
     * The bounds are 1 to 32 for windowId, platform and provider, 1 to 128 for title, and 1 to
     * 1024 for both URLs.
     */
    private final static CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(TVSAdContentInfoKey.windowId       , false, null, 1, 32),
            new CSXActionLogField.RestrictionString(TVSAdContentInfoKey.platform       , false, null, 1, 32),
            new CSXActionLogField.RestrictionString(TVSAdContentInfoKey.provider       , false, null, 1, 32),
            new CSXActionLogField.RestrictionString(TVSAdContentInfoKey.title          , false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSAdContentInfoKey.url            , false, null, 1, 1024),
            new CSXActionLogField.RestrictionString(TVSAdContentInfoKey.landingUrl     , false, null, 1, 1024)
    };

    public TVSAdContentInfo(){
        super(RESTRICTIONS);
    }

    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }

    /**
     * Returns this so calls chain; the value is only stored here, and nothing in this class checks
     * it against its restriction.
     */
    public TVSAdContentInfo setLandingUrl(String value) {
        setObject(TVSAdContentInfoKey.landingUrl.keyName(), value);
        return this;
    }

    public TVSAdContentInfo setPlatform(String value) {
        setObject(TVSAdContentInfoKey.platform.keyName(), value);
        return this;
    }

    public TVSAdContentInfo setProvider(String value) {
        setObject(TVSAdContentInfoKey.provider.keyName(), value);
        return this;
    }

    public TVSAdContentInfo setTitle(String value) {
        setObject(TVSAdContentInfoKey.title.keyName(), value);
        return this;
    }

    public TVSAdContentInfo setUrl(String value) {
        setObject(TVSAdContentInfoKey.url.keyName(), value);
        return this;
    }

    public TVSAdContentInfo setWindowId(String value) {
        setObject(TVSAdContentInfoKey.windowId.keyName(), value);
        return this;
    }
}
