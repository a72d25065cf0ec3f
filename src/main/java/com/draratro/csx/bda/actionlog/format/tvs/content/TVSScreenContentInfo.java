/*
 * Builds the action-log content record for a screen. The no-argument constructor hands a fixed
 * table of string restrictions to the ActionLog.ContentInfo base, and getTypeId reports 1003. Each
 * fluent setter stores one value under the key string of a constant in the nested key enum. The
 * restriction table and the setters both go through that enum, so a field added to one belongs in
 * the other too.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSScreenContentInfo extends ActionLog.ContentInfo<TVSScreenContentInfo> {
    private static final int CONTENT_TYPE_ID = 1003;
    /**
     * Five string rules, one per enum key, in enum order; each passes false, a null pattern, then
     * 1 and an upper bound of 128, or 256 for name.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[]{
        new CSXActionLogField.RestrictionString(TVSScreenContentInfoKey.id, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSScreenContentInfoKey.name, false, null, 1, 256),
        new CSXActionLogField.RestrictionString(TVSScreenContentInfoKey.categoryId, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSScreenContentInfoKey.tabId, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSScreenContentInfoKey.status, false, null, 1, 128)
    };

    public TVSScreenContentInfo() {
        super(RESTRICTIONS);
    }

    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }

    /**
     * Stores under the key's keyName string and returns this so calls chain, for example new
     * TVSScreenContentInfo().setId(a).setName(b).
     */
    public TVSScreenContentInfo setCategoryId(final String val) {
        setObject(TVSScreenContentInfoKey.categoryId.keyName(), val);
        return this;
    }

    public TVSScreenContentInfo setId(final String val) {
        setObject(TVSScreenContentInfoKey.id.keyName(), val);
        return this;
    }

    public TVSScreenContentInfo setName(final String val) {
        setObject(TVSScreenContentInfoKey.name.keyName(), val);
        return this;
    }

    public TVSScreenContentInfo setStatus(final String val) {
        setObject(TVSScreenContentInfoKey.status.keyName(), val);
        return this;
    }

    public TVSScreenContentInfo setTabId(final String val) {
        setObject(TVSScreenContentInfoKey.tabId.keyName(), val);
        return this;
    }

    /**
     * The stored key is the string each constant returns from keyName, not Enum.name(); they match
     * here, but renaming a constant alone leaves the stored key unchanged.
     */
    public enum TVSScreenContentInfoKey implements CSXActionLogField.Key{
        id {
            @Override
            public String keyName() {
                return "id";
            }
        },
        name {
            @Override
            public String keyName() {
                return "name";
            }
        },
        categoryId {
            @Override
            public String keyName() {
                return "categoryId";
            }
        },
        tabId {
            @Override
            public String keyName() {
                return "tabId";
            }
        },
        status {
            @Override
            public String keyName() {
                return "status";
            }
        }
    }
}
