/*
 * Defines the like action log, a string placement plus an integer likeFlag, each set by a chained
 * setter, with a fixed type id.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSLikeAction extends TVSAction.Base<TVSLikeAction> {

    private static final int ACTION_TYPE_ID = 34;

    /**
     * likeFlag uses an integer restriction and passes true as the second argument, unlike
     * placement; its last two arguments are 0 and 1.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(TVSLikeActionKey.placement, false, null, 1, 64),
            new CSXActionLogField.RestrictionInteger(TVSLikeActionKey.likeFlag, true, 0, 1),
    };

    public TVSLikeAction() {
        super(RESTRICTIONS);
    }

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    public enum TVSLikeActionKey implements CSXActionLogField.Key {

        placement {
            @Override
            public String keyName() {
                return "placement";
            }
        },
        likeFlag {
            @Override
            public String keyName() {
                return "likeFlag";
            }
        }

    }

    /**
     * Takes a boxed Integer, so a null can be handed on to setObject.
     */
    public TVSLikeAction setLikeFlag(final Integer likeFlag) {
        setObject(TVSLikeActionKey.likeFlag.keyName(), likeFlag);
        return this;
    }

    public TVSLikeAction setPlacement(final String placement) {
        setObject(TVSLikeActionKey.placement.keyName(), placement);
        return this;
    }
}
