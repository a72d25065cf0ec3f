/*
 * Builds a share action-log entry with two string keys and one list key. Each key is set through a
 * chained setter that passes its value and enum key name to setObject. The static table handed to
 * the base constructor pairs placement and shareType with RestrictionString and targetId with
 * RestrictionArrayString. getActionTypeId returns the fixed type number.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Key;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Restriction;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.RestrictionArrayString;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.RestrictionString;

import java.util.List;

public class TVSShareAction extends TVSAction.Base<TVSShareAction> {
    private static final int ACTION_TYPE_ID = 11;
    /**
     * shareType is the only entry with true as its second argument. targetId's
     * RestrictionArrayString carries 1 and 128, followed by 0 and 1.
     */
    private static final Restriction[] RESTRICTIONS = new Restriction[] {
                    new RestrictionString(TVSShareActionKey.placement, false, null, 1, 64),
                    new RestrictionString(TVSShareActionKey.shareType, true, null, 1, 32),
                    new RestrictionArrayString(TVSShareActionKey.targetId, false, null, 1, 128, 0, 1) };

    public TVSShareAction() {
        super(RESTRICTIONS);
    }

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    public TVSShareAction setPlacement(String placement) {
        setObject(TVSShareActionKey.placement.keyName(), placement);
        return this;
    }

    public TVSShareAction setShareType(String shareType) {
        setObject(TVSShareActionKey.shareType.keyName(), shareType);
        return this;
    }

    /**
     * Accepts a List of strings, matching the RestrictionArrayString entry for targetId, and
     * passes it to setObject as given.
     */
    public TVSShareAction setTargetId(List<String> targetId) {
        setObject(TVSShareActionKey.targetId.keyName(), targetId);
        return this;
    }

    public enum TVSShareActionKey implements Key {
        placement {
            @Override
            public String keyName() {
                return "placement";
            }
        },
        shareType {
            @Override
            public String keyName() {
                return "shareType";
            }
        },
        targetId {
            @Override
            public String keyName() {
                return "targetId";
            }
        }
    }
}
