/*
 * Defines the ad impression action log with the same three placement keys as the choose and link
 * actions: placement, placement category id and placement service id, each a string set by a
 * chained setter, under its own fixed type id.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSImpressAdAction extends TVSAction.Base<TVSImpressAdAction> {

    private static final int ACTION_TYPE_ID = 1019;

    /**
     * All three pass false and no pattern; the category and service ids share the bounds 1 and
     * 128, while placement uses 1 and 64.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(TVSImpressAdActionKey.placement, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(TVSImpressAdActionKey.placementCategoryId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSImpressAdActionKey.placementServiceId, false, null, 1, 128),
    };

    public TVSImpressAdAction() {
        super(RESTRICTIONS);
    }

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    /**
     * keyName mirrors each constant's name, so the key a setter stores under matches the key its
     * restriction was created with.
     */
    public enum TVSImpressAdActionKey implements CSXActionLogField.Key {
        placement {
            @Override
            public String keyName() {
                return "placement";
            }
        },
        placementCategoryId {
            @Override
            public String keyName() {
                return "placementCategoryId";
            }
        },
        placementServiceId {
            @Override
            public String keyName() {
                return "placementServiceId";
            }
        }
    }

    public TVSImpressAdAction setPlacement(final String placement) {
        setObject(TVSImpressAdActionKey.placement.keyName(), placement);
        return this;
    }

    public TVSImpressAdAction setPlacementCategoryId(final String placementCategoryId) {
        setObject(TVSImpressAdActionKey.placementCategoryId.keyName(), placementCategoryId);
        return this;
    }

    public TVSImpressAdAction setPlacementServiceId(final String placementServiceId) {
        setObject(TVSImpressAdActionKey.placementServiceId.keyName(), placementServiceId);
        return this;
    }

}
