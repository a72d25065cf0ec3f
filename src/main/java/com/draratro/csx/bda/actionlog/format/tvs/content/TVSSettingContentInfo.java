/*
 * Builds the content record for a setting, with type id 1004: an id string and a list of result
 * strings. Each value is stored by a chaining setter under a key string from the nested enum, and
 * a two-entry restriction table describes both fields to the ActionLog.ContentInfo base.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import java.util.List;

public class TVSSettingContentInfo extends ActionLog.ContentInfo<TVSSettingContentInfo> {
    private static final int CONTENT_TYPE_ID = 1004;
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[]{
        new CSXActionLogField.RestrictionString(TVSSettingContentInfoKey.id, false, null, 1, 128),
        new CSXActionLogField.RestrictionArrayString(TVSSettingContentInfoKey.results, false, null, 1, 256, 0, Integer.MAX_VALUE)
    };

    public TVSSettingContentInfo() {
        super(RESTRICTIONS);
    }

    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }

    public TVSSettingContentInfo setId(final String val) {
        setObject(TVSSettingContentInfoKey.id.keyName(), val);
        return this;
    }

    public TVSSettingContentInfo setResults(final List<String> val) {
        setObject(TVSSettingContentInfoKey.results.keyName(), val);
        return this;
    }

    public enum TVSSettingContentInfoKey implements CSXActionLogField.Key{
        id {
            @Override
            public String keyName() {
                return "id";
            }
        },
        results {
            @Override
            public String keyName() {
                return "results";
            }
        }
    }
}
