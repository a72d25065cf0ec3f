/*
 * Defines the configure action log, holding a string id and a string result set by chained
 * setters, with its type id fixed by a constant.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSConfigureAction extends TVSAction.Base<TVSConfigureAction> {

    private static final int ACTION_TYPE_ID = 1006;

    /**
     * id passes true as the second argument and result false; result gets the larger last
     * argument, 256 against 128.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(TVSConfigureActionKey.id, true, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSConfigureActionKey.result, false, null, 1, 256),
    };

    public TVSConfigureAction() {
        super(RESTRICTIONS);
    }

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    public enum TVSConfigureActionKey implements CSXActionLogField.Key {
        id {
            @Override
            public String keyName() {
                return "id";
            }
        },
        result {
            @Override
            public String keyName() {
                return "result";
            }
        },
    }

    /**
     * Stores under the same key the id restriction is built on.
     */
    public TVSConfigureAction setId(final String id) {
        setObject(TVSConfigureActionKey.id.keyName(), id);
        return this;
    }

    public TVSConfigureAction setResult(final String result) {
        setObject(TVSConfigureActionKey.result.keyName(), result);
        return this;
    }

}
