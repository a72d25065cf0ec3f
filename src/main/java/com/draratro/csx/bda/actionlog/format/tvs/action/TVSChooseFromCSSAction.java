/*
 * Defines an action log carrying an id, a service and a keyword, each a string set through a
 * chained setter and paired with the restriction declared for its key; getActionTypeId reports the
 * fixed type id.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSChooseFromCSSAction extends TVSAction.Base<TVSChooseFromCSSAction> {

    private static final int ACTION_TYPE_ID = 1017;

    /**
     * Handed to the base in the constructor; keyword gets the largest last argument, 1024, against
     * 256 for id and 64 for service.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(TVSChooseFromCSSActionKey.id, false, null, 1, 256),
            new CSXActionLogField.RestrictionString(TVSChooseFromCSSActionKey.service, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(TVSChooseFromCSSActionKey.keyword, false, null, 1, 1024),
    };

    public TVSChooseFromCSSAction() {
        super(RESTRICTIONS);
    }

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    /**
     * Key strings equal the constant names; the setters reach them through keyName(), so the names
     * must stay in step with the restrictions above.
     */
    public enum TVSChooseFromCSSActionKey implements CSXActionLogField.Key {
        id {
            @Override
            public String keyName() {
                return "id";
            }
        },
        service {
            @Override
            public String keyName() {
                return "service";
            }
        },
        keyword {
            @Override
            public String keyName() {
                return "keyword";
            }
        }

    }

    public TVSChooseFromCSSAction setId(final String id) {
        setObject(TVSChooseFromCSSActionKey.id.keyName(), id);
        return this;
    }

    public TVSChooseFromCSSAction setKeyword(final String keyword) {
        setObject(TVSChooseFromCSSActionKey.keyword.keyName(), keyword);
        return this;
    }

    public TVSChooseFromCSSAction setService(final String service) {
        setObject(TVSChooseFromCSSActionKey.service.keyName(), service);
        return this;
    }

}
