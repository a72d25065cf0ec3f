/*
 * Builds a retrieve action-log entry with two string keys, result and status, each passed with its
 * key name to setObject by a chained setter. The static table handed to the base gives both keys a
 * RestrictionString ending in 1 and 128. getActionTypeId returns the fixed type number.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Key;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Restriction;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.RestrictionString;

public class TVSRetrieveAction extends TVSAction.Base<TVSRetrieveAction> {
    private static final int ACTION_TYPE_ID = 1012;
    private static final Restriction[] RESTRICTIONS = new Restriction[] {
                    new RestrictionString(TVSRetrieveActionKey.result, false, null, 1, 128),
                    new RestrictionString(TVSRetrieveActionKey.status, false, null, 1, 128) };

    public TVSRetrieveAction() {
        super(RESTRICTIONS);
    }

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    /**
     * Writes only the result key name and returns this for chaining.
     */
    public TVSRetrieveAction setResult(String result) {
        setObject(TVSRetrieveActionKey.result.keyName(), result);
        return this;
    }

    public TVSRetrieveAction setStatus(String status) {
        setObject(TVSRetrieveActionKey.status.keyName(), status);
        return this;
    }

    /**
     * Each keyName matches its constant's identifier.
     */
    public enum TVSRetrieveActionKey implements Key {
        result {
            @Override
            public String keyName() {
                return "result";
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
