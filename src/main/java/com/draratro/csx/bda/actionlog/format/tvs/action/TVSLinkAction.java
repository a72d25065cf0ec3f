/*
 * Defines the link action log; its keys, restrictions and setters match the choose action one for
 * one, and only the type id returned by getActionTypeId differs.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSLinkAction extends TVSAction.Base<TVSLinkAction> {

    private static final int ACTION_TYPE_ID = 25;

    /**
     * Same three string restrictions as the choose action; all pass false and a null pattern,
     * placement with 64 and both ids with 128 as the last argument.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(TVSLinkActionKey.placement, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(TVSLinkActionKey.placementServiceId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSLinkActionKey.placementCategoryId, false, null, 1, 128),
    };

    public TVSLinkAction() {
        super(RESTRICTIONS);
    }

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    /**
     * Constant names and keyName strings are identical; setters store values under the string,
     * while restrictions are built from the constant.
     */
    public enum TVSLinkActionKey implements CSXActionLogField.Key {

        placement {
            @Override
            public String keyName() {
                return "placement";
            }
        },
        placementServiceId {
            @Override
            public String keyName() {
                return "placementServiceId";
            }
        },
        placementCategoryId {
            @Override
            public String keyName() {
                return "placementCategoryId";
            }
        }

    }

    /**
     * Returns this for chaining, like every setter here.
     */
    public TVSLinkAction setPlacement(final String placement) {
        setObject(TVSLinkActionKey.placement.keyName(), placement);
        return this;
    }

    public TVSLinkAction setPlacementCategoryId(final String placementCategoryId) {
        setObject(TVSLinkActionKey.placementCategoryId.keyName(), placementCategoryId);
        return this;
    }

    public TVSLinkAction setPlacementServiceId(final String placementServiceId) {
        setObject(TVSLinkActionKey.placementServiceId.keyName(), placementServiceId);
        return this;
    }
}
