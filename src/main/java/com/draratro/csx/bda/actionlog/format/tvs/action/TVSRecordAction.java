/*
 * Builds a recording action-log entry with seven string keys and one integer key. Each key is set
 * through a chained setter that passes the value, with its enum key name, to the inherited
 * setObject. The static RESTRICTIONS table is handed to the base constructor and pairs the string
 * keys with RestrictionString and reservationFlag with RestrictionInteger. getActionTypeId returns
 * the fixed type number.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Key;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Restriction;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.RestrictionInteger;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.RestrictionString;

public class TVSRecordAction extends TVSAction.Base<TVSRecordAction> {
    /**
     * Type number returned by getActionTypeId for every instance.
     */
    private static final int ACTION_TYPE_ID = 26;
    /**
     * String entries pass false, null and 1, then an upper figure of 64 (placement, boardType), 32
     * (idType, accessNetworkType) or 128 (id, deviceType, deviceTypeName). reservationFlag alone
     * takes a RestrictionInteger, with true as its second argument and 0 and 1 as its numeric
     * arguments. It is the only entry here that passes true.
     */
    private static final Restriction[] RESTRICTIONS = new Restriction[] {
                    new RestrictionString(TVSRecordActionKey.placement, false, null, 1, 64),
                    new RestrictionString(TVSRecordActionKey.id, false, null, 1, 128),
                    new RestrictionString(TVSRecordActionKey.idType, false, null, 1, 32),
                    new RestrictionString(TVSRecordActionKey.deviceType, false, null, 1, 128),
                    new RestrictionString(TVSRecordActionKey.deviceTypeName, false, null, 1, 128),
                    new RestrictionString(TVSRecordActionKey.boardType, false, null, 1, 64),
                    new RestrictionString(TVSRecordActionKey.accessNetworkType, false, null, 1, 32),
                    new RestrictionInteger(TVSRecordActionKey.reservationFlag, true, 0, 1)
    };

    public TVSRecordAction() {
        // Passes the shared table to the base; the trailing semicolon is an empty declaration with
        // no effect.
        super(RESTRICTIONS);
    };

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    public TVSRecordAction setAccessNetworkType(final String accessNetworkType) {
        setObject(TVSRecordActionKey.accessNetworkType.keyName(), accessNetworkType);
        return this;
    }

    public TVSRecordAction setBoardType(final String boardType) {
        setObject(TVSRecordActionKey.boardType.keyName(), boardType);
        return this;
    }

    public TVSRecordAction setDeviceType(final String deviceType) {
        setObject(TVSRecordActionKey.deviceType.keyName(), deviceType);
        return this;
    }

    public TVSRecordAction setDeviceTypeName(final String deviceTypeName) {
        setObject(TVSRecordActionKey.deviceTypeName.keyName(), deviceTypeName);
        return this;
    }

    public TVSRecordAction setId(final String id) {
        setObject(TVSRecordActionKey.id.keyName(), id);
        return this;
    }

    public TVSRecordAction setIdType(final String idType) {
        setObject(TVSRecordActionKey.idType.keyName(), idType);
        return this;
    }

    public TVSRecordAction setPlacement(final String placement) {
        setObject(TVSRecordActionKey.placement.keyName(), placement);
        return this;
    }

    /**
     * Takes a boxed Integer, so null can be passed straight to setObject. The restriction table
     * pairs this key with the numbers 0 and 1.
     */
    public TVSRecordAction setReservationFlag(Integer reservationFlag) {
        setObject(TVSRecordActionKey.reservationFlag.keyName(), reservationFlag);
        return this;
    }

    /**
     * Each keyName returns the constant's own identifier. The blank lines between constants carry
     * no meaning.
     */
    public enum TVSRecordActionKey implements Key {
        placement {
            @Override
            public String keyName() {
                return "placement";
            }
        },

        id {
            @Override
            public String keyName() {
                return "id";
            }
        },

        idType {
            @Override
            public String keyName() {
                return "idType";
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

        boardType {
            @Override
            public String keyName() {
                return "boardType";
            }
        },
        accessNetworkType {
            @Override
            public String keyName() {
                return "accessNetworkType";
            }
        },

        reservationFlag {
            @Override
            public String keyName() {
                return "reservationFlag";
            }
        }
    }
}
