/*
 * Transfer action with a numeric transfer flag and a placement string. Both are kept in the
 * inherited app message store under keys written with a capital first letter, and each is read
 * back by its getter.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.part.action;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVAppMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.action.TransferAction;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * Action for TvSideView on which a user have performed transfer operation.
 */
public class TvsvTransferAction extends TransferAction {

    private static final String TRANSFER_FLAG = "TransferFlag";
    private static final String PLACEMENT = "Placement";

    // Getter and Setter methods for AppMsg
    @TSVAppMsgIndex(1)
    @ValidateActionLog(max = 1, min = 0)
    public final Integer getTransferFlag() {
        // The flag is converted with object2Integer, and its annotation sets min 0 and max 1,
        // bounding it to 0 or 1.
        return ActionLogCaster.object2Integer(getAppMsg(TRANSFER_FLAG));
    }

    @TSVAppMsgIndex(2)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,32}$")
    public final String getPlacement() {
        return ActionLogCaster.object2String(getAppMsg(PLACEMENT));
    }

    /**
     * Callers should pass 0 or 1 here to stay within the range annotated on the getter.
     */
    public final void setTransferFlag(Integer transferFlag) {
        putAppMsg(TRANSFER_FLAG, transferFlag);
    }

    public final void setPlacement(String placement) {
        putAppMsg(PLACEMENT, placement);
    }

    @Override
    public final boolean validateAppMsg() {
        // Always returns true, whatever the flag holds.
        return true;
    }

}
