/*
 * Builds a search action-log entry with a single placement key, set through a chained setter that
 * hands the value to setObject. The static table passed to the base pairs placement with a
 * RestrictionString ending in 1 and 64, and getActionTypeId returns the fixed type number.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Key;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Restriction;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.RestrictionString;

public class TVSSearchAction extends TVSAction.Base<TVSSearchAction> {
    private static final int ACTION_TYPE_ID = 17;
    private static final Restriction[] RESTRICTIONS = new Restriction[] { new RestrictionString(TVSSearchActionKey.placement, false, null, 1, 64) };

    public TVSSearchAction() {
        super(RESTRICTIONS);
    };

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    public TVSSearchAction setPlacement(String placement) {
        setObject(TVSSearchActionKey.placement.keyName(), placement);
        return this;
    }

    public enum TVSSearchActionKey implements Key {
        placement {
            @Override
            public String keyName() {
                return "placement";
            }
        }
    }
}
