/*
 * Defines the choose action log: it reports a fixed type id and lets callers set placement,
 * placement service id and placement category id through chained setters, each string paired with
 * a restriction built on the same key.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSChooseAction extends TVSAction.Base<TVSChooseAction> {

    private static final int ACTION_TYPE_ID = 46;

    /**
     * One string restriction per key, handed to the base class in the constructor; all three pass
     * false and a null pattern.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(TVSChooseActionKey.placement, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(TVSChooseActionKey.placementServiceId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSChooseActionKey.placementCategoryId, false, null, 1, 128),
    };

    public TVSChooseAction() {
        super(RESTRICTIONS);
    }

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    /**
     * The setters store under keyName(), which here equals each constant's name; keep the two in
     * step so restrictions and stored values refer to the same key.
     */
    public enum TVSChooseActionKey implements CSXActionLogField.Key {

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
     * Setters return this so calls can be chained.
     */
    public TVSChooseAction setPlacement(final String placement) {
        setObject(TVSChooseActionKey.placement.keyName(), placement);
        return this;
    }

    public TVSChooseAction setPlacementCategoryId(final String placementCategoryId) {
        setObject(TVSChooseActionKey.placementCategoryId.keyName(), placementCategoryId);
        return this;
    }

    public TVSChooseAction setPlacementServiceId(final String placementServiceId) {
        setObject(TVSChooseActionKey.placementServiceId.keyName(), placementServiceId);
        return this;
    }

}
