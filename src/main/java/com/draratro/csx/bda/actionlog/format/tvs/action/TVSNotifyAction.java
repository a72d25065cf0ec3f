/*
 * Defines the notify action log, whose only field is an integer notifyFrom set through a chained
 * setter, with a fixed type id.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSNotifyAction extends TVSAction.Base<TVSNotifyAction> {

    private static final int ACTION_TYPE_ID = 1014;

    /**
     * A single integer restriction; it passes false, unlike the one on likeFlag in the like
     * action.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionInteger(TVSNotifyActionKey.notifyFrom, false, 0, 1),

    };

    public TVSNotifyAction() {
        super(RESTRICTIONS);
    }

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    public enum TVSNotifyActionKey implements CSXActionLogField.Key {
        notifyFrom {
            @Override
            public String keyName() {
                return "notifyFrom";
            }
        }
    }

    /**
     * Accepts a boxed Integer and returns this.
     */
    public TVSNotifyAction setNotifyFrom(final Integer notifyFrom) {
        setObject(TVSNotifyActionKey.notifyFrom.keyName(), notifyFrom);
        return this;
    }
}
