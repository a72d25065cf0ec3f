/*
 * Builds the content record for a web page, with type id 1011. It holds a page name and a URL, set
 * through chaining setters that store values under the nested enum's key strings.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSWebPageContentInfo extends ActionLog.ContentInfo<TVSWebPageContentInfo> {
    private static final int CONTENT_TYPE_ID = 1011;
    /**
     * url is the only restriction among these content records built with true as its second
     * argument. pageName allows up to 256 and url up to 1024, in the slot where other strings pass
     * between 32 and 2048.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[]{
        new CSXActionLogField.RestrictionString(TVSWebPageContentInfoKey.pageName, false, null, 1, 256),
        new CSXActionLogField.RestrictionString(TVSWebPageContentInfoKey.url, true, null, 1, 1024)
    };

    public TVSWebPageContentInfo() {
        super(RESTRICTIONS);
    }

    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }

    public TVSWebPageContentInfo setPageName(final String val) {
        setObject(TVSWebPageContentInfoKey.pageName.keyName(), val);
        return this;
    }

    public TVSWebPageContentInfo setUrl(final String val) {
        setObject(TVSWebPageContentInfoKey.url.keyName(), val);
        return this;
    }

    public enum TVSWebPageContentInfoKey implements CSXActionLogField.Key{
        pageName {
            @Override
            public String keyName() {
                return "pageName";
            }
        },
        url {
            @Override
            public String keyName() {
                return "url";
            }
        }
    }
}
