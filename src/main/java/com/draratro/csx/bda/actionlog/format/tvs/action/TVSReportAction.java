/*
 * Builds a report action-log entry holding a single string key, id, which a chained setter passes
 * to setObject. The static table given to the base pairs id with a RestrictionString whose last
 * argument is 128, and getActionTypeId returns the fixed type number.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Key;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Restriction;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.RestrictionString;

public class TVSReportAction extends TVSAction.Base<TVSReportAction> {
    private static final int ACTION_TYPE_ID = 1009;
    private static final Restriction[] RESTRICTIONS = new Restriction[] { new RestrictionString(TVSReportActionKey.id, false, null, 1, 128) };

    public TVSReportAction() {
        super(RESTRICTIONS);
    }

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    public TVSReportAction setId(String id) {
        setObject(TVSReportActionKey.id.keyName(), id);
        return this;
    }

    /**
     * keyName returns the constant's own identifier as the logged key name.
     */
    public enum TVSReportActionKey implements Key {
        id {
            @Override
            public String keyName() {
                return "id";
            }
        }
    }
}
