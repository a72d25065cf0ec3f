/*
 * Defines the click action log: a screen id, target id, content type and start point, each stored
 * as a string through chained setters and paired with the restriction for its key, plus the fixed
 * type id this class reports.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSClickAction extends TVSAction.Base<TVSClickAction> {

    /**
     * Constant per action class, returned by getActionTypeId.
     */
    private static final int ACTION_TYPE_ID = 1013;

    /**
     * targetId is the only key here whose restriction passes true as the second argument; the
     * other three pass false.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(TVSClickActionKey.screenId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSClickActionKey.targetId, true, null, 1, 64),
            new CSXActionLogField.RestrictionString(TVSClickActionKey.contentType, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSClickActionKey.startFrom, false, null, 1, 64),
    };

    public TVSClickAction() {
        super(RESTRICTIONS);
    }

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    /**
     * Constant order matches the restriction list, but each setter reaches its key by keyName(),
     * not by position.
     */
    public enum TVSClickActionKey implements CSXActionLogField.Key {
        screenId {
            @Override
            public String keyName() {
                return "screenId";
            }
        },
        targetId {
            @Override
            public String keyName() {
                return "targetId";
            }
        },
        contentType {
            @Override
            public String keyName() {
                return "contentType";
            }
        },
        startFrom {
            @Override
            public String keyName() {
                return "startFrom";
            }
        }
    }

    /**
     * Each setter stores its value under the key's name and returns this, so new
     * TVSClickAction().setScreenId(s).setTargetId(t) builds the entry in one expression.
     */
    public TVSClickAction setContentType(final String contentType) {
        setObject(TVSClickActionKey.contentType.keyName(), contentType);
        return this;
    }

    public TVSClickAction setScreenId(final String screenId) {
        setObject(TVSClickActionKey.screenId.keyName(), screenId);
        return this;
    }

    public TVSClickAction setStartFrom(final String startFrom) {
        setObject(TVSClickActionKey.startFrom.keyName(), startFrom);
        return this;
    }

    public TVSClickAction setTargetId(final String targetId) {
        setObject(TVSClickActionKey.targetId.keyName(), targetId);
        return this;
    }
}
