/*
 * Choose action that adds one placement value: setPlacement stores it under the "placement" key in
 * the inherited app message store, and getPlacement reads it back through the same key as a
 * String.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.part.action;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVAppMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.action.ChooseAction;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * Action for TvSideView on which a user have performed choose operation.
 */
public class TvsvChooseAction extends ChooseAction {

    private static final String PLACEMENT = "placement";

    // Getter and Setter methods for AppMsg
    @TSVAppMsgIndex(1)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,32}$")
    public final String getPlacement() {
        // The annotations above limit the value to 0 to 32 printable ASCII characters, space
        // through tilde, and give it index 1.
        return ActionLogCaster.object2String(getAppMsg(PLACEMENT));
    }

    public final void setPlacement(String placement) {
        putAppMsg(PLACEMENT, placement);
    }

    @Override
    public boolean validateAppMsg() {
        return true;
    }
}
