/*
 * Play action that adds one placement value, written by setPlacement and read by getPlacement
 * through the shared key in the inherited app message store.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.part.action;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVAppMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.action.PlayAction;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * Action for TvSideView on which a user have performed play operation.
 */
public class TvsvPlayAction extends PlayAction {

    /**
     * Getter and setter both use this exact key string, capital P included, so changing it here
     * changes what both see.
     */
    private static final String PLACEMENT = "Placement";

    // Getter and Setter methods for AppMsg
    @TSVAppMsgIndex(1)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,32}$")
    public final String getPlacement() {
        return ActionLogCaster.object2String(getAppMsg(PLACEMENT));
    }

    public final void setPlacement(String placement) {
        putAppMsg(PLACEMENT, placement);
    }

    @Override
    public final boolean validateAppMsg() {
        // Always returns true, whatever was stored; the field rules sit in the getter annotations.
        return true;
    }

}
