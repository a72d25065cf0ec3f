/*
 * Builds one action-log entry for content playback as a fluent object. Each setter passes a value,
 * with a fixed key name, to the inherited setObject and returns the same instance so calls chain.
 * The static RESTRICTIONS table pairs every key of the nested enum with a RestrictionString and is
 * handed to the base constructor, so all instances share that one array. getActionTypeId reports
 * the constant type number for this action. The setters and the restriction table both read their
 * keys from the enum, so a key added to one should be added to the others.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Key;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Restriction;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.RestrictionString;

public class TVSPlayContentAction extends TVSAction.Base<TVSPlayContentAction> {
    /**
     * Constant type number returned by getActionTypeId; every instance reports the same value.
     */
    private static final int ACTION_TYPE_ID = 1018;

    /**
     * Holds one RestrictionString per enum constant, eleven in all. Each passes false and null as
     * its second and third arguments and 1 as its fourth. The last argument is 32 for type, 64 for
     * placement and 128 for the other nine keys. The array is static, so every instance hands the
     * same reference to the base.
     */
    private static final Restriction[] RESTRICTIONS = new Restriction[] {
                    new RestrictionString(TVSPlayContentActionKey.type, false, null, 1, 32),
                    new RestrictionString(TVSPlayContentActionKey.placement, false, null, 1, 64),
                    new RestrictionString(TVSPlayContentActionKey.player, false, null, 1, 128),
                    new RestrictionString(TVSPlayContentActionKey.inputDeviceId, false, null, 1, 128),
                    new RestrictionString(TVSPlayContentActionKey.outputDeviceId, false, null, 1, 128),
                    new RestrictionString(TVSPlayContentActionKey.inputDeviceType, false, null, 1, 128),
                    new RestrictionString(TVSPlayContentActionKey.outputDeviceType, false, null, 1, 128),
                    new RestrictionString(TVSPlayContentActionKey.inputDeviceTypeName, false, null, 1, 128),
                    new RestrictionString(TVSPlayContentActionKey.outputDeviceTypeName, false, null, 1, 128),
                    new RestrictionString(TVSPlayContentActionKey.inputDeviceModelName, false, null, 1, 128),
                    new RestrictionString(TVSPlayContentActionKey.outputDeviceModelName, false, null, 1, 128) };

    public TVSPlayContentAction() {
        // Registers the shared restriction table with the base constructor before any setter can
        // run.
        super(RESTRICTIONS);
    }

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    /**
     * Each setter passes the enum key's name and the raw value to setObject and returns this, so
     * calls such as setPlayer(p).setPlacement(q) chain on one object. The method does no checking
     * of its own against the restriction table.
     */
    public TVSPlayContentAction setInputDeviceId(final String inputDeviceId) {
        setObject(TVSPlayContentActionKey.inputDeviceId.keyName(), inputDeviceId);
        return this;
    }

    public TVSPlayContentAction setInputDeviceModelName(final String inputDeviceModelName) {
        setObject(TVSPlayContentActionKey.inputDeviceModelName.keyName(), inputDeviceModelName);
        return this;
    }

    public TVSPlayContentAction setInputDeviceType(final String inputDeviceType) {
        setObject(TVSPlayContentActionKey.inputDeviceType.keyName(), inputDeviceType);
        return this;
    }

    public TVSPlayContentAction setInputDeviceTypeName(final String inputDeviceTypeName) {
        setObject(TVSPlayContentActionKey.inputDeviceTypeName.keyName(), inputDeviceTypeName);
        return this;
    }

    public TVSPlayContentAction setOutputDeviceId(String outputDeviceId) {
        setObject(TVSPlayContentActionKey.outputDeviceId.keyName(), outputDeviceId);
        return this;
    }

    public TVSPlayContentAction setOutputDeviceModelName(final String outputDeviceModelName) {
        setObject(TVSPlayContentActionKey.outputDeviceModelName.keyName(), outputDeviceModelName);
        return this;
    }

    public TVSPlayContentAction setOutputDeviceType(final String outputDeviceType) {
        setObject(TVSPlayContentActionKey.outputDeviceType.keyName(), outputDeviceType);
        return this;
    }

    public TVSPlayContentAction setOutputDeviceTypeName(final String outputDeviceTypeName) {
        setObject(TVSPlayContentActionKey.outputDeviceTypeName.keyName(), outputDeviceTypeName);
        return this;
    }

    public TVSPlayContentAction setPlacement(final String placement) {
        setObject(TVSPlayContentActionKey.placement.keyName(), placement);
        return this;
    }

    public TVSPlayContentAction setPlayer(String player) {
        setObject(TVSPlayContentActionKey.player.keyName(), player);
        return this;
    }

    /**
     * The type key has the smallest upper figure, 32, in the restriction table.
     */
    public TVSPlayContentAction setType(String type) {
        setObject(TVSPlayContentActionKey.type.keyName(), type);
        return this;
    }

    /**
     * Each constant overrides keyName to return a string identical to its own identifier, so
     * keyName() and name() agree. Renaming a constant without changing its string would split the
     * two.
     */
    public enum TVSPlayContentActionKey implements Key {
        type {
            @Override
            public String keyName() {
                return "type";
            }
        },
        placement {
            @Override
            public String keyName() {
                return "placement";
            }
        },
        player {
            @Override
            public String keyName() {
                return "player";
            }
        },
        inputDeviceId {
            @Override
            public String keyName() {
                return "inputDeviceId";
            }
        },
        outputDeviceId {
            @Override
            public String keyName() {
                return "outputDeviceId";
            }
        },
        inputDeviceType {
            @Override
            public String keyName() {
                return "inputDeviceType";
            }
        },
        outputDeviceType {
            @Override
            public String keyName() {
                return "outputDeviceType";
            }
        },
        inputDeviceTypeName {
            @Override
            public String keyName() {
                return "inputDeviceTypeName";
            }
        },
        outputDeviceTypeName {
            @Override
            public String keyName() {
                return "outputDeviceTypeName";
            }
        },
        inputDeviceModelName {
            @Override
            public String keyName() {
                return "inputDeviceModelName";
            }
        },
        outputDeviceModelName {
            @Override
            public String keyName() {
                return "outputDeviceModelName";
            }
        }
    }
}
