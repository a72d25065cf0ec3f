/*
 * Builds a playout action-log entry through chained setters. Each setter hands a value, under a
 * key name from the nested enum, to the inherited setObject and returns this. The static
 * RESTRICTIONS table gives each of the eight keys a RestrictionString and is passed to the base
 * constructor, and all instances share it. getActionTypeId returns the fixed type number for this
 * action.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Key;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Restriction;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.RestrictionString;

public class TVSPlayoutAction extends TVSAction.Base<TVSPlayoutAction> {
    /**
     * Type number reported by getActionTypeId for every instance.
     */
    private static final int ACTION_TYPE_ID = 47;
    /**
     * Has eight entries, one per enum key, all with false and null as their second and third
     * arguments and 1 as their fourth. The last argument is 64 for placement, 32 for idType and
     * tuneProtocol, and 128 for the other five keys.
     */
    private static final Restriction[] RESTRICTIONS = new Restriction[] {
                    new RestrictionString(TVSPlayoutActionKey.placement, false, null, 1, 64),
                    new RestrictionString(TVSPlayoutActionKey.placementServiceId, false, null, 1, 128),
                    new RestrictionString(TVSPlayoutActionKey.placementCategoryId, false, null, 1, 128),
                    new RestrictionString(TVSPlayoutActionKey.idType, false, null, 1, 32),
                    new RestrictionString(TVSPlayoutActionKey.id, false, null, 1, 128),
                    new RestrictionString(TVSPlayoutActionKey.deviceType, false, null, 1, 128),
                    new RestrictionString(TVSPlayoutActionKey.deviceTypeName, false, null, 1, 128),
                    new RestrictionString(TVSPlayoutActionKey.tuneProtocol, false, null, 1, 32) };

    public TVSPlayoutAction() {
        // Hands the shared table to the base; the semicolon after this body is an empty
        // declaration with no effect.
        super(RESTRICTIONS);
    };

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    public TVSPlayoutAction setDeviceType(String deviceType) {
        setObject(TVSPlayoutActionKey.deviceType.keyName(), deviceType);
        return this;
    }

    public TVSPlayoutAction setDeviceTypeName(String deviceTypeName) {
        setObject(TVSPlayoutActionKey.deviceTypeName.keyName(), deviceTypeName);
        return this;
    }

    /**
     * setId and setIdType write two separate keys, id and idType. Each setter passes its value
     * unchecked to setObject and returns this for chaining.
     */
    public TVSPlayoutAction setId(String id) {
        setObject(TVSPlayoutActionKey.id.keyName(), id);
        return this;
    }

    public TVSPlayoutAction setIdType(String idType) {
        setObject(TVSPlayoutActionKey.idType.keyName(), idType);
        return this;
    }

    public TVSPlayoutAction setPlacement(String placement) {
        setObject(TVSPlayoutActionKey.placement.keyName(), placement);
        return this;
    }

    public TVSPlayoutAction setPlacementCategoryId(String placementCategoryId) {
        setObject(TVSPlayoutActionKey.placementCategoryId.keyName(), placementCategoryId);
        return this;
    }

    public TVSPlayoutAction setPlacementServiceId(String placementServiceId) {
        setObject(TVSPlayoutActionKey.placementServiceId.keyName(), placementServiceId);
        return this;
    }

    public TVSPlayoutAction setTuneProtocol(String tuneProtocol) {
        setObject(TVSPlayoutActionKey.tuneProtocol.keyName(), tuneProtocol);
        return this;
    }

    /**
     * keyName returns each constant's own identifier as a string, so the enum's names and the
     * logged key names match one for one.
     */
    public enum TVSPlayoutActionKey implements Key {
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
        idType {
            @Override
            public String keyName() {
                return "idType";
            }
        },
        id {
            @Override
            public String keyName() {
                return "id";
            }
        },
        deviceType {
            @Override
            public String keyName() {
                return "deviceType";
            }
        },
        deviceTypeName {
            @Override
            public String keyName() {
                return "deviceTypeName";
            }
        },
        tuneProtocol {
            @Override
            public String keyName() {
                return "tuneProtocol";
            }
        }
    }
}
