/*
 * Builds a registration action-log entry with two integer keys, each set through a chained setter
 * that passes the value and the enum key name to setObject. The static table, passed to the base
 * constructor, gives both keys a RestrictionInteger with false, 0 and 100. getActionTypeId returns
 * a fixed type number.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Key;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Restriction;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.RestrictionInteger;

public class TVSRegisterAction extends TVSAction.Base<TVSRegisterAction> {
    private static final int ACTION_TYPE_ID = 1;
    private static final Restriction[] RESTRICTIONS = new Restriction[] {
                    new RestrictionInteger(TVSRegisterActionKey.networkInterface, false, 0, 100),
                    new RestrictionInteger(TVSRegisterActionKey.registrationType, false, 0, 100) };

    public TVSRegisterAction() {
        // The semicolon after this constructor body is an empty declaration with no effect.
        super(RESTRICTIONS);
    };

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    /**
     * The boxed Integer parameter lets null reach setObject; the method returns this for chaining.
     */
    public TVSRegisterAction setNetworkInterface(Integer networkInterface) {
        setObject(TVSRegisterActionKey.networkInterface.keyName(), networkInterface);
        return this;
    }

    public TVSRegisterAction setRegistrationType(Integer registrationType) {
        setObject(TVSRegisterActionKey.registrationType.keyName(), registrationType);
        return this;
    }

    /**
     * Each keyName returns the constant's own identifier, matching the setter that uses it.
     */
    public enum TVSRegisterActionKey implements Key {
        networkInterface {
            @Override
            public String keyName() {
                return "networkInterface";
            }
        },
        registrationType {
            @Override
            public String keyName() {
                return "registrationType";
            }
        }
    }
}
