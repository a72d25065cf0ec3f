/*
 * Defines the error action log, recording a function name, an error code and an error message as
 * strings set by chained setters, under its own fixed type id.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSOccurErrorAction extends TVSAction.Base<TVSOccurErrorAction> {

    /**
     * Returned unchanged by getActionTypeId.
     */
    private static final int ACTION_TYPE_ID = 1007;

    /**
     * function alone passes true as the second argument; errorMessage gets the largest last
     * argument, 256, the other two 128.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(TVSOccurErrorActionKey.function, true, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSOccurErrorActionKey.errorCode, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(TVSOccurErrorActionKey.errorMessage, false, null, 1, 256),
    };

    public TVSOccurErrorAction() {
        super(RESTRICTIONS);
    }

    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }

    /**
     * The setters reach these keys through keyName(), which returns each constant's own name,
     * keeping stored values aligned with the restrictions above.
     */
    public enum TVSOccurErrorActionKey implements CSXActionLogField.Key {
        function {
            @Override
            public String keyName() {
                return "function";
            }
        },
        errorCode {
            @Override
            public String keyName() {
                return "errorCode";
            }
        },
        errorMessage {
            @Override
            public String keyName() {
                return "errorMessage";
            }
        }
    }

    public TVSOccurErrorAction setErrorCode(final String errorCode) {
        setObject(TVSOccurErrorActionKey.errorCode.keyName(), errorCode);
        return this;
    }

    public TVSOccurErrorAction setErrorMessage(final String errorMessage) {
        setObject(TVSOccurErrorActionKey.errorMessage.keyName(), errorMessage);
        return this;
    }

    public TVSOccurErrorAction setFunction(final String function) {
        setObject(TVSOccurErrorActionKey.function.keyName(), function);
        return this;
    }

}
