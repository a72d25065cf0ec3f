/*
 * Defines the play action log, the widest of these entries: an output type, the three placement
 * keys shared with the choose and link actions, and a tune protocol. All are strings set through
 * chained setters, each paired with the restriction for its key. getActionTypeId returns a fixed
 * constant.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSPlayAction extends TVSAction.Base<TVSPlayAction> {

    private static final int ACTION_TYPE_ID = 41;

    /**
     * outputType is the only key passing true as the second argument; outputType and tuneProtocol
     * share the last argument 32, placement uses 64 and the two ids 128.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(TVSPlayActionKey.outputType, true, null, 1, 32),
            new CSXActionLogField.RestrictionString(TVSPlayActionKey.placement, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(TVSPlayActionKey.placementServiceId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSPlayActionKey.placementCategoryId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSPlayActionKey.tuneProtocol, false, null, 1, 32),
    };

    public TVSPlayAction() {
        super(RESTRICTIONS);
    }

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    /**
     * Each keyName returns the constant's own name; the setters store under that string, so the
     * stored key and the restriction's key stay the same only while the two agree.
     */
    public enum TVSPlayActionKey implements CSXActionLogField.Key {

        outputType {
            @Override
            public String keyName() {
                return "outputType";
            }
        },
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
        },
        tuneProtocol {
            @Override
            public String keyName() {
                return "tuneProtocol";
            }
        }
    }

    /**
     * Like every setter in this class, stores the value under its key and returns this, so all
     * five fields can be set in one chained expression.
     */
    public TVSPlayAction setOutputType(final String outputType) {
        setObject(TVSPlayActionKey.outputType.keyName(), outputType);
        return this;
    }

    public TVSPlayAction setPlacement(final String placement) {
        setObject(TVSPlayActionKey.placement.keyName(), placement);
        return this;
    }

    public TVSPlayAction setPlacementCategoryId(final String placementCategoryId) {
        setObject(TVSPlayActionKey.placementCategoryId.keyName(), placementCategoryId);
        return this;
    }

    public TVSPlayAction setPlacementServiceId(final String placementServiceId) {
        setObject(TVSPlayActionKey.placementServiceId.keyName(), placementServiceId);
        return this;
    }

    public TVSPlayAction setTuneProtocol(final String tuneProtocol) {
        setObject(TVSPlayActionKey.tuneProtocol.keyName(), tuneProtocol);
        return this;
    }

}
